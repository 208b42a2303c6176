package com.lge.gallery.contentmanager;

/** M:
 * Force to release allocated resources. 
 * Cancel operations and release the resources, before it gets destroyed,
  like when screen rotates/UI is updated etc.
  
 *
 */
public interface ForceCancelable {

 
    /**
     * Must release the job's resources and stop its notifications; FileManagerServer calls it
     * before dropping a job.
     */
    public void forceCancel();
    public void setId(int id);
    /**
     * Registers the listener the job uses to report completion so the server can remove it.
     */
    public void setDoneListener(JobDoneListener listener);
}
