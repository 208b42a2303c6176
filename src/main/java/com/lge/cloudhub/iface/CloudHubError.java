/*
 * Lists result codes whose ordinal is the int code, with lookups both ways.
 */
package com.lge.cloudhub.iface;

public enum CloudHubError {
	
	SUCCESS,
	FAILURE,
	
	@Deprecated DUPULICATED_BIND,
	@Deprecated SERVICE_STOPPED,
	
	NOT_SUPPORTED_CONTENT,
	NOT_SUPPORTED_FEATURE,
	NETWORK_TIMEOUT,
	NETWORK_FAILED,
	AUTH_ACCESS_EXPIRED,
	AUTH_LOGIN_FAILED,
	
	UPLOAD_OVER_SIZED_FILE,
	UPLOAD_MAX_SIZE_EXCEEDED,
	;
	
	/**
	 * The code is the ordinal, so inserting or reordering constants shifts every code after that
	 * point.
	 */
	public int getCode() { return ordinal(); }
	
	public boolean isSuccessful() { return equals(SUCCESS); }
	
	/**
	 * Indexes values() directly; a code below 0 or above 11 throws ArrayIndexOutOfBoundsException.
	 */
	public static CloudHubError valueOf(int code) {
		return CloudHubError.values()[code];
	}
	
	/**
	 * These literals must match the enum ordinals one for one; for example, NETWORK_FAILED is the
	 * eighth constant, so its code is 7.
	 */
	public static class Code {
		public static final int SUCCESS = 0;
		public static final int FAILURE = 1;
		
		@Deprecated public static final int DUPULICATED_BIND = 2;
		@Deprecated public static final int SERVICE_STOPPED = 3;

		
		public static final int NOT_SUPPORTED_CONTENT = 4;
		public static final int NOT_SUPPORTED_FEATURE = 5;
		public static final int NETWORK_TIMEOUT = 6;
		public static final int NETWORK_FAILED = 7;
		public static final int AUTH_ACCESS_EXPIRED = 8;
		public static final int AUTH_LOGIN_FAILED = 9;
		
		public static final int UPLOAD_OVER_SIZED_FILE = 10;
		public static final int UPLOAD_MAX_SIZE_EXCEEDED = 11;
	}
}
