/*
 * Turns gallery objects into spoken TalkBack messages and sends them through the system
 * AccessibilityManager; those objects are albums, photos and videos, text views, string resources
 * and raw strings. Every announcing method follows one path. It returns quietly when accessibility
 * is off, obtains an AccessibilityEvent, points it at a detached placeholder View, adds one
 * localized text and sends it. The REQUEST_* codes choose between a plain, a checked and an
 * unchecked wording. The static checks work from any Context, while instance methods reuse the
 * manager fetched once in the constructor.
 */
package com.lge.gallery.app;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.lge.gallery.R;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.MediaSetUtils;
import com.lge.gallery.sys.SdkConstant;

public class TalkBackHelper {
    private final String TAG = "TalkBack Helper";

    private Activity mActivity;
    /**
     * Never attached to a window; it exists only so every event has a source view, paired with
     * VIRTUAL_DESCENDANT_ID.
     */
    private View mTalkbackRoot;
    /**
     * Instance methods call this without a null check, unlike the static helpers, which tolerate a
     * missing service.
     */
    private AccessibilityManager mAccessibilityManager;
    private static final int VIRTUAL_DESCENDANT_ID = 1;

    /**
     * Operation codes for the requestTalkBack overloads; any other value only logs and sends
     * nothing.
     */
    public static final int REQUEST_NONE = 0;
    public static final int REQUEST_SELECT = 1;
    public static final int REQUEST_CHECKED = 2;
    public static final int REQUEST_UNCHECKED = 3;

    public TalkBackHelper(Activity activity) {
        mActivity = activity;
        mTalkbackRoot = new View(activity);
        mAccessibilityManager = (AccessibilityManager)mActivity.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    /**
     * Needs no helper instance, and returns false rather than failing when the system returns no
     * accessibility service.
     */
    public static boolean isTalkBackEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager)context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return (manager != null && manager.isEnabled());
    }

    public static boolean isTouchExplorationEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager)context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return (manager != null && manager.isTouchExplorationEnabled());
    }

    public boolean isTalkBackEnabled() {
        return mAccessibilityManager.isEnabled();
    }

    public boolean isTouchExplorationEnabled() {
        return mAccessibilityManager.isTouchExplorationEnabled();
    }

    /**
     * Returns true whenever accessibility is on and the view exists, whether or not the focus
     * request or the accessibility-focus action succeeds. The view is made focusable first because
     * requestFocus does nothing on a non-focusable view.
     */
    public boolean requestFocusForGlRootView(View view) {
        if ((mAccessibilityManager.isEnabled()) && (view != null)) {
            view.setFocusable(true);
            view.requestFocus();
            view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);

            return true;
        }

        return false;
    }

    /**
     * Shorthand that announces an album as selected.
     */
    public void requestTalkBack(MediaSet item) {
        requestTalkBack(item, REQUEST_SELECT);
    }

    /**
     * The type depends only on SdkConstant.VERSION_2. A value of 17 or above gives
     * TYPE_ANNOUNCEMENT and anything lower gives TYPE_VIEW_SELECTED.
     */
    private int getAccessibilityEventType(int operation) {
        if (SdkConstant.VERSION_2 >= 17)
            return AccessibilityEvent.TYPE_ANNOUNCEMENT;
        else
            return AccessibilityEvent.TYPE_VIEW_SELECTED;
    }

    /**
     * Speaks the text as is for all three operation codes, so the code only decides whether
     * anything is sent. A null string returns before accessibility is checked.
     */
    public void requestTalkBack(String string, int requestOperation) {
        if (string == null) {
            return;
        }

        if (mAccessibilityManager.isEnabled()) {
            AccessibilityEvent selectedEvent = AccessibilityEvent.obtain(getAccessibilityEventType(requestOperation));
            if (selectedEvent != null) {
                String msg;
                // Points the event at virtual child 1 of the placeholder view, since the
                // announcement belongs to no real on-screen view.
                selectedEvent.setSource(mTalkbackRoot, VIRTUAL_DESCENDANT_ID);

                msg = string;
                switch (requestOperation) {
                    case REQUEST_SELECT:
                    case REQUEST_CHECKED:
                    case REQUEST_UNCHECKED:
                        selectedEvent.getText().add(msg);
                        mAccessibilityManager.sendAccessibilityEvent(selectedEvent);
                        break;
                    default:
                        Log.i(TAG, "requestTalkBack(String): check the requestOperation code.");
                        break;
                }
            }
        }
    }

    /**
     * Formats a per-operation string resource with the album's display name. For example,
     * REQUEST_CHECKED formats sp_album_name_checked_NORMAL with that name.
     */
    public void requestTalkBack(MediaSet item, int requestOperation) {
        if (item == null) {
            return;
        }

        if (mAccessibilityManager.isEnabled()) {
            AccessibilityEvent selectedEvent = AccessibilityEvent.obtain(getAccessibilityEventType(requestOperation));
            if (selectedEvent != null) {
                String msg;
                selectedEvent.setSource(mTalkbackRoot, VIRTUAL_DESCENDANT_ID);

                // Camera albums are announced by their camera album name when one exists.
                String albumName = MediaSetUtils.getCameraAlbumName(mActivity, item.getBucketId());
                // Albums without a camera album name fall back to the MediaSet's own name.
                if (albumName == null)
                    albumName = item.getName();

                switch (requestOperation) {
                    case REQUEST_SELECT:
                        msg = mActivity.getResources().getString(R.string.sp_album_name_NORMAL, albumName);
                        selectedEvent.getText().add(msg);
                        mAccessibilityManager.sendAccessibilityEvent(selectedEvent);
                        break;
                    case REQUEST_CHECKED:
                        msg = mActivity.getResources().getString(R.string.sp_album_name_checked_NORMAL, albumName);
                        selectedEvent.getText().add(msg);
                        mAccessibilityManager.sendAccessibilityEvent(selectedEvent);
                        break;
                    case REQUEST_UNCHECKED:
                        msg = mActivity.getResources().getString(R.string.sp_album_name_unchecked_NORMAL, albumName);
                        selectedEvent.getText().add(msg);
                        mAccessibilityManager.sendAccessibilityEvent(selectedEvent);
                        break;
                    default:
                        Log.i(TAG, "requestTalkBack(mediaSet): check the requestOperation code.");
                        break;
                }
            }
        }
    }

    /**
     * Shorthand that announces a media item as selected, with no prefix.
     */
    public void requestTalkBack(MediaItem item) {
        requestTalkBack(item, REQUEST_SELECT);
    }

    public void requestTalkBack(MediaItem item, int requestOperation) {
        requestTalkBack(item, requestOperation, "");
    }

    /**
     * Leaves the wording to getRequestMessage, passing the item name, media type and prefix. An
     * operation outside the three codes logs and sends nothing.
     */
    public void requestTalkBack(MediaItem item, int requestOperation, String prefix) {
        if (item == null) {
            return;
        }

        if (mAccessibilityManager.isEnabled()) {
            AccessibilityEvent selectedEvent = AccessibilityEvent.obtain(getAccessibilityEventType(requestOperation));
            if (selectedEvent != null) {
                String msg = "";
                selectedEvent.setSource(mTalkbackRoot, VIRTUAL_DESCENDANT_ID);

                switch (requestOperation) {
                    case REQUEST_SELECT:
                    case REQUEST_CHECKED:
                    case REQUEST_UNCHECKED:
                        msg = getRequestMessage(item.getName(), item.getMediaType(), requestOperation, prefix);
                        selectedEvent.getText().add(msg);
                        mAccessibilityManager.sendAccessibilityEvent(selectedEvent);
                        break;
                    default:
                        Log.i(TAG, "requestTalkBack(mediaItem): check the requestOperation code.");
                        break;
                }
            }
        }
    }

    /**
     * Picks one of six resources by media type (image or video) and operation, formatting it with
     * the title; any other type leaves the message empty. A non-empty prefix is joined with one
     * space. For example, prefix "2" with an image and REQUEST_SELECT yields "2 " followed by the
     * formatted sp_image_name_NORMAL text. prefix must not be null, since isEmpty is called on it.
     */
    private String getRequestMessage(String title, int mediaType, int requestOperation, String prefix) {
        String msg = "";
        if (mediaType == MediaObject.MEDIA_TYPE_IMAGE) {
            if (requestOperation == REQUEST_SELECT) {
                msg = mActivity.getResources().getString(R.string.sp_image_name_NORMAL, title);
            } else if (requestOperation == REQUEST_CHECKED) {
                msg = mActivity.getResources().getString(R.string.sp_image_name_checked_NORMAL, title);
            } else if (requestOperation == REQUEST_UNCHECKED) {
                msg = mActivity.getResources().getString(R.string.sp_image_name_unchecked_NORMAL, title);
            }
        } else if (mediaType == MediaObject.MEDIA_TYPE_VIDEO) {
            if (requestOperation == REQUEST_SELECT) {
                msg = mActivity.getResources().getString(R.string.sp_video_name_NORMAL, title);
            } else if (requestOperation == REQUEST_CHECKED) {
                msg = mActivity.getResources().getString(R.string.sp_video_name_checked_NORMAL, title);
            } else if (requestOperation == REQUEST_UNCHECKED) {
                msg = mActivity.getResources().getString(R.string.sp_video_name_unchecked_NORMAL, title);
            }
        } else {
            Log.i(TAG, "media item type is not image and video.");
        }

        // With an unsupported media type the result is the prefix plus a trailing space.
        if (!prefix.isEmpty()) {
            msg = prefix + " " + msg;
        }

        return msg;
    }

    /**
     * Reads the label of an on-screen TextView; a null view or disabled accessibility sends
     * nothing.
     */
    public void requestTalkBack(TextView textView, int requestOperation) {
        if ((mAccessibilityManager.isEnabled()) && (textView != null)) {
            AccessibilityEvent selectedEvent = AccessibilityEvent.obtain(getAccessibilityEventType(requestOperation));
            if (selectedEvent != null) {
                String msg;
                selectedEvent.setSource(mTalkbackRoot, VIRTUAL_DESCENDANT_ID);

                // The cast requires the view's text to be a plain String, not styled text.
                String title = (String)textView.getText();
                switch (requestOperation) {
                    // Selecting a text view announces nothing; only the checked and unchecked
                    // states are spoken.
                    case REQUEST_SELECT:
                        break;
                    case REQUEST_CHECKED:
                        msg = mActivity.getResources().getString(R.string.sp_name_checked_NORMAL, title);
                        selectedEvent.getText().add(msg);
                        mAccessibilityManager.sendAccessibilityEvent(selectedEvent);
                        break;
                    case REQUEST_UNCHECKED:
                        msg = mActivity.getResources().getString(R.string.sp_name_unchecked_NORMAL, title);
                        selectedEvent.getText().add(msg);
                        mAccessibilityManager.sendAccessibilityEvent(selectedEvent);
                        break;
                    default:
                        Log.i(TAG, "requestTalkBack(TextView): check the requestOperation code.");
                        break;
                }
            }
        }
    }

    /**
     * Speaks a string resource verbatim and always uses TYPE_ANNOUNCEMENT, whatever
     * SdkConstant.VERSION_2 is. strID must name an existing string resource, because getString
     * runs unconditionally once accessibility is on.
     */
    public void requestTalkBack(int strID) {
        if (mAccessibilityManager.isEnabled()) {
            AccessibilityEvent selectedEvent = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            if (selectedEvent != null) {
                String msg;
                selectedEvent.setSource(mTalkbackRoot, VIRTUAL_DESCENDANT_ID);

                msg = mActivity.getResources().getString(strID);
                selectedEvent.getText().add(msg);
                mAccessibilityManager.sendAccessibilityEvent(selectedEvent);
            }
        }
    }

    /**
     * Pass-throughs so callers can follow touch-exploration changes without holding the manager;
     * the boolean is the manager's own result.
     */
    public boolean addTouchExplorationStateChangeListener(AccessibilityManager.TouchExplorationStateChangeListener listener) {
        return mAccessibilityManager.addTouchExplorationStateChangeListener(listener);
    }

    public boolean removeTouchExplorationStateChangeListener(AccessibilityManager.TouchExplorationStateChangeListener listener) {
        return mAccessibilityManager.removeTouchExplorationStateChangeListener(listener);
    }
}
