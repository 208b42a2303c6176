/*
 * Do-nothing manager returned when background caching is turned off in configuration. Every call
 * is ignored, countRemainedJob reports 0 jobs and isOperationAllowed reports false, so callers can
 * use the manager without checking the flag.
 */
package com.lge.gallery.data.cache;

public class BackgroundCacheManagerStub implements BackgroundCacheManager {

    @Override
    public void startService() {
    }

    @Override
    public void setLoadingListener(CachingListener loadingListener) {
    }

    @Override
    public void stopService() {
    }

    @Override
    public int countRemainedJob() {
        return 0;
    }

    @Override
    public void addRule(CachingRule rule) {
    }

    @Override
    public void clear() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public boolean isOperationAllowed() {
        // false tells callers that no caching operation may run.
        return false;
    }

    @Override
    public void forceStartJob() {
    }

    @Override
    public void requestDelay(long delayInMs) {
    }

    @Override
    public void startJobDelayed(long delayInMs) {
    }

    @Override
    public void setPendingRule(PendingRule media) {
    }

}
