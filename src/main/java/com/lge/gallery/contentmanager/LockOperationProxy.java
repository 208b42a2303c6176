/*
 * Holds a DRM file lock client together with a session id, so both can be passed around as one
 * object; it only stores and returns them.
 */
package com.lge.gallery.contentmanager;

import com.lge.lgdrm.DrmFileLockClient;

public class LockOperationProxy {
	
	private DrmFileLockClient mLockClient;
	private long mSessionId;
		
	public DrmFileLockClient getLockClient(){
		return mLockClient;
	}

	public void setLockClient(DrmFileLockClient lockClient){
		this.mLockClient = lockClient;
	}
	
	public long getSessionId(){
		return mSessionId;
	}

	public void setSessionId(long sessionId){
		this.mSessionId = sessionId;
	}
}
