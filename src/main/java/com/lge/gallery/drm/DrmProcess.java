/*
 * Static helpers that each open a DrmHelper.Session for a file path, ask it about rights, content
 * type or allowed actions, may show a DrmPopup, and destroy the session before returning. Picking
 * depends on shared static state: a caller stores the requested action with setPickContentAction,
 * and isPickable later reads it to choose which action to check. Viewing is split in two steps.
 * isViewable or isViewableWithoutNoti decides whether content may be shown. runRightConsumeThread
 * then spends a right on a background thread kept in the shared mDrmConsumeThreadMap, where
 * runRightConsumeThreadPromptly can find it by path.
 */
package com.lge.gallery.drm;

import android.content.Context;
import android.util.Log;

import com.lge.gallery.R;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.Path;
import com.lge.gallery.sys.DrmHelper;

public class DrmProcess {
	private static final String TAG = "[GA DRM]";

	/**
	 * Milliseconds each consume thread sleeps before consuming; at 0 the consume follows right
	 * after the thread starts.
	 */
	public static final int CONSUME_SLEEP_TIME = 0;
	public static final int MAX_DRM_INVALID_SKIP_COUNT = 10;

	/**
	 * FORWARD and WALLPAPER double as the action codes handed to Session.isSupportedAction, the
	 * same values 1 and 3 that isSupportedDrmAction passes through.
	 */
	public static class PickRequest
	{
		public static final int NOTSUPPORTDRM = 0;
		public static final int FORWARD = 1;
		public static final int WALLPAPER = 3;

		public static final int INNEROPTION = 99;
	}

	private static boolean bExcessSkipSlide = false;
    public static boolean getSkipSlideFlag() {
    	return bExcessSkipSlide;
    }
    public static void setSkipSlideFlag(boolean setBool) {
    	bExcessSkipSlide = setBool;
    }

    /**
     * Starts at -1 until a picker sets it; isPickable treats -1 and any value outside PickRequest
     * like NOTSUPPORTDRM, showing the not-allowed popup and returning false.
     */
    private static int mPickContentAction = -1;
    public static int getPickContentAction() {
    	return mPickContentAction;
    }
    public static void setPickContentAction(int action) {
    	mPickContentAction = action;
    }

    /**
     * Returns a three-way state: 0 when DrmHelper.Session.create yields null, otherwise 2 or 1
     * from judgeRight, e.g. a judgeRight result of 8 gives 1.
     */
    public static int getRightState(String path, Context context) {
    	DrmHelper.Session drmSession = DrmHelper.Session.create(path, context);
    	int state = 0;

    	if (drmSession == null) {
    		state = 0;
    	} else {
    		int rightState = drmSession.judgeRight();
    		// 2 when the right is valid, 1 otherwise
    		state = (rightState == 0) ? 2 : 1;
    		if (drmSession != null) {
    			drmSession.destroy();
    		}
    	}
    	return state;
    }

    /**
     * Returns true only when a session exists and the stored pick action allows the file; a null
     * session returns false with no popup, while each refused action shows a popup naming the file
     * before false is returned.
     */
    public static boolean isPickable(Context context, String path) {
    	boolean bRet = false;

    	DrmHelper.Session drmSession = DrmHelper.Session.create(path, context);
    	if (drmSession == null) {
    		bRet = false;
    	} else {
    		switch (getPickContentAction()) {
    		case PickRequest.FORWARD:
    			if (!drmSession.isSupportedAction(getPickContentAction())) {
    				DrmPopup popup = new DrmPopup(context,
    		    				R.string.sp_protected_file_distribution_not_allowed_NORMAL,
    		    				path);
    				popup.showPopup();
    			} else {
    				bRet = true;
    			}
    			break;
    		case PickRequest.WALLPAPER:
    			if (!drmSession.isSupportedAction(getPickContentAction())) {
    				DrmPopup popup = new DrmPopup(context,
    							R.string.sp_protected_set_not_allowed_NORMAL,
    							path);
    				popup.showPopup();
    			} else {
    				bRet = true;
    			}
    			break;
    		case PickRequest.INNEROPTION:
    			bRet = true;
    			break;
    		case PickRequest.NOTSUPPORTDRM:
    		default:
    			DrmPopup popup = new DrmPopup(context,
    						R.string.sp_protected_not_operation_NORMAL,
    						path);
    			popup.showPopup();
    			break;
    		}

    		if (drmSession != null) {
    			drmSession.destroy();
    		}
    	}

    	return bRet;
    }

    /**
     * The path's object is cast to MediaItem; when it is null the session is created with a null
     * file path, and a null session makes the result false without any popup.
     */
    public static boolean isViewable(Context context, Path path) {
    	boolean bViewable = false;
    	String sPath = null;

    	final MediaObject mediaObject = path.getObject();
		if (mediaObject != null) {
			MediaItem mediaItem = (MediaItem) mediaObject;
			sPath = mediaItem.getFilePath();
		}

		DrmHelper.Session drmSession = DrmHelper.Session.create(sPath, context);

		if(drmSession == null) {
			bViewable = false;
		} else {
			int contentType = drmSession.getDrmContentType();

			int rightState = drmSession.judgeRight();

			// Only a judgeRight result of 0 makes the item viewable directly; result 8 syncs the
			// DRM clock but still returns false.
			switch(rightState) {
			case 0:
				Log.i(TAG, "[isViewable] judgeRight : RIGHT_VALID");
				bViewable = true;
				break;

			case 8:
				Log.i(TAG, "[isViewable] judgeRight : RIGHT_SYNCCLK");
				drmSession.syncDrmTime();
				// Destroyed and nulled here so the shared destroy after the switch is skipped for
				// this case.
				drmSession.destroy();
				drmSession = null;
				break;

			default:
				// For these two content types the session first runs preprocessDistributeContent
				// and judgeRight is asked again: 0 makes the item viewable, 1 shows the unlock
				// popup, and any other result tries obtainNewRight(2), whose non-zero return
				// counts as success.
				if(contentType == 12288 || contentType == 20480) {
					drmSession.preprocessDistributeContent();

					if(drmSession.judgeRight() == 0) {
						bViewable = true;
					} else if(drmSession.judgeRight() == 1) {
						final DrmPopup popup = new DrmPopup(
								context,
								R.string.sp_protected_file_unlock_NORMAL,
								sPath);
						popup.showPopup();
					} else {
						int result = drmSession.obtainNewRight(2);
						if(result != 0) {
							Log.i(TAG, "silent download success");
							bViewable = true;
						} else {
							// silent download fail
							Log.i(TAG, "silent download failed [" + sPath + "]");
						}
					}
				} else if(contentType == 768 || contentType == 769) {
					final DrmPopup popup = new DrmPopup(
							context,
							R.string.sp_protected_file_unlock_NORMAL,
							sPath);
					popup.showPopup();
				} else if (contentType == 145) {
					final DrmPopup popup = new DrmPopup(
							context,
							R.string.sp_locked_by_another_google_account_NORMAL,
							sPath);
					popup.showPopup();
				} else {
					// For every remaining content type, support for action 7 chooses between the
					// unlock popup and the delete popup; these two also receive the Path, unlike
					// the other popups here.
					if(isSupportedDrmAction(context, sPath, 7)) {
						final DrmPopup popup = new DrmPopup(
								context,
								R.string.sp_protected_file_unlock_NORMAL,
								sPath,
								path);
						popup.showPopup();
					} else {
						final DrmPopup popup = new DrmPopup(
								context,
								R.string.sp_protected_file_delete_NORMAL,
								sPath,
								path);
						popup.showPopup();
					}
				}
				break;
			}
			if (drmSession != null) {
				drmSession.destroy();
			}
		}
		return bViewable;
    }

    public boolean isDrmContentSelected(Path path) {
    	String sPath = null;
    	final MediaObject mediaObject = path.getObject();
    	if (mediaObject != null) {
    		MediaItem mediaItem = (MediaItem) mediaObject;
    		sPath = mediaItem.getFilePath();
    	}

    	return false;
    }

    /**
     * Passes the session's answer through only for actions 1, 3 and 7; any other action gives
     * false even when the session supports it, e.g. action 5, and a null session also gives false.
     */
    public static boolean isSupportedDrmAction(Context context, String contentPath, int action) {
		boolean bSupported = false;

		DrmHelper.Session drmSession = DrmHelper.Session.create(contentPath, context);

		if(drmSession == null) {
			bSupported = false;
		} else {
			boolean bRet = drmSession.isSupportedAction(action);

			switch(action) {
			case 1:
				bSupported = bRet ? true : false;
				break;
			case 3:
				bSupported = bRet ? true : false;
				break;
			case 7:
				bSupported = bRet ? true : false;
				break;
			default:
				break;
			}

			if (drmSession != null) {
				drmSession.destroy();
			}
		}

		return bSupported;
    }

    /**
     * Never shows a popup and checks getContentType rather than getDrmContentType: true only for
     * content type 1 or 3 whose judgeRight is 0; a null path or session gives false.
     */
    public static boolean isViewableWithoutNoti(Context c, String path) {
    	boolean bViewable = false;
    	Log.i(TAG, "isViewableWithoutNoti");
    	if(path != null) {
    		DrmHelper.Session drmSession = DrmHelper.Session.create(path, c);

    		if(drmSession != null) {
    			int contentType = drmSession.getContentType();

    			if((contentType == 1 ||
    					contentType == 3) &&
    					drmSession.judgeRight() == 0) {
    				bViewable = true;
    				Log.i(TAG, "ViewableWithoutNoti : Viewable = true");
    			}

    			if (drmSession != null) {
    				drmSession.destroy();
    			}
    		}
    	}
    	return bViewable;
    }

    /**
     * Consumes a right only when judgeRight reports 0 and returns whether consumeRight was called;
     * a null path or session returns false.
     */
    public static boolean consumeViewableRight(Context c, String path) {
    	boolean bConsumed = false;
    	if(path != null) {
    		DrmHelper.Session drmSession = DrmHelper.Session.create(path, c);
    		if(drmSession != null) {
    			int rightState = drmSession.judgeRight();
    			if(rightState == 0) {
    				Log.i(TAG, "consumeViewableRight, filepath-" + path);
    				drmSession.consumeRight();
    				bConsumed = true;
    			}
    			if (drmSession != null) {
    				drmSession.destroy();
    			}
    		}
    	}
    	return bConsumed;
    }

    /**
     * Each thread is named after its file path before it is put here, so
     * runRightConsumeThreadPromptly can look it up by that path.
     */
    public static final DrmConsumeThreadMap mDrmConsumeThreadMap = new DrmConsumeThreadMap();
    /**
     * Check validity of rights and run a new consume thread.
     */
    public static void runRightConsumeThread(Context c, String path, MediaItem item) {
    	// Items with protection type 1 whose remaining-use text starts with "1 /" are marked
    	// force-expired here, before the asynchronous consume starts; a null item or info skips
    	// straight to the consume thread.
    	if ((item != null) && (item.getProtectionType() == 1)) {
	    	DrmHelper.CopyRightInfo info = DrmHelper.getCopyRightInfo(path, c);
	    	if ((info != null) && (info.mUseLeft != null) && (info.mUseLeft.startsWith("1 /"))) {
	    		// If it is not valid, set force expired flag.
	    		Log.i("DRM_EXPIRE", "Found expired drm content " + item.getName() + ")");
	    		item.setDRMForceExpired();
	    	}
    	}
    	runRightConsumeThread(c, path);
    }
    public static void runRightConsumeThread(final Context c, final String path) {
    	Thread consumeThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The finally block means an interrupted sleep still ends in a
					// consumeViewableRight call.
					Thread.sleep(DrmProcess.CONSUME_SLEEP_TIME);
				} catch (InterruptedException e) {
					Log.w(TAG, "Right consume thread interrupted.");
				} finally {
					DrmProcess.consumeViewableRight(c, path);
				}
			}
		});
    	consumeThread.setName(path);
    	// Registered before start so a lookup by path can see the thread even before it runs.
    	mDrmConsumeThreadMap.put(consumeThread);
    	consumeThread.start();
    }

    /**
     * Run and consume a thread in map promptly.
     */
    public static void runRightConsumeThreadPromptly(Context c, String path) {
    	Thread consumeThread = mDrmConsumeThreadMap.get(path);
    	if (consumeThread != null) {
    		mDrmConsumeThreadMap.consume(path);
			Log.w(TAG, "Consume thread consume promptly");
    	}
    }

    /**
     * Shows at most one popup, with separate messages for two groups of content types: a remaining
     * count of one is checked first, and only otherwise is a judgeRight result of 1 reported as
     * expired; other content types get no popup.
     */
    public static void warningRemainedRight(Context c, String path) {
    	DrmHelper.Session drmSession = DrmHelper.Session.create(path, c);
    	if(drmSession != null) {
    		int contenttype = drmSession.getDrmContentType();
    		if(contenttype == 768 || contenttype == 769 || contenttype == 20480 || contenttype == 12288) {
        		if(drmSession.isRemainedCountOne()) {
        			final DrmPopup popup = new DrmPopup(
        					c,
        					R.string.sp_one_remaining_purchase_add_license_NORMAL,
        					path);
        			popup.showPopup();
        		} else {
        			int rightState = drmSession.judgeRight();
        			if(rightState == 1) {
        				final DrmPopup popup = new DrmPopup(
        						c,
        						R.string.sp_license_expired_buy_add_license_NORMAL,
        						path);
        				popup.showPopup();
        			}
        		}
    		} else if(contenttype == 81 || contenttype == 770) {
    			if(drmSession.isRemainedCountOne()) {
    				final DrmPopup popup = new DrmPopup(
    						c,
    						R.string.sp_one_use_remaining_NORMAL,
    						path);
    				popup.showPopup();
    			} else {
    				int rightState = drmSession.judgeRight();
    				if(rightState == 1) {
    					final DrmPopup popup = new DrmPopup(
    							c,
    							R.string.sp_license_expired_NORMAL,
    							path);
    					popup.showPopup();
    				}
    			}
        	}
    		if (drmSession != null) {
    			drmSession.destroy();
    		}
    	}
    }
}
