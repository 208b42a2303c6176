/*
 * Contract for a background caching service that is started and stopped, paused and resumed, fed
 * CachingRule jobs with optional delays, and reports its progress to a CachingListener.
 */
package com.lge.gallery.data.cache;

public interface BackgroundCacheManager {
    public void startService();

    public void setLoadingListener(CachingListener listener);

    public void stopService();

    public int countRemainedJob();

    public void addRule(CachingRule rule);

    public void clear();

    public void resume();

    public void pause();

    public boolean isOperationAllowed();

    public void forceStartJob();

    public void requestDelay(long delayInMs);

    public void startJobDelayed(long delayInMs);

    public void setPendingRule(PendingRule media);
}
