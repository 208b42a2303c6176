/*
 * Builds and shows alert dialogs for DRM-protected media, choosing the title, message and buttons
 * from a string resource id. createPopup builds the dialog once and caches it; createPopup(int)
 * drops the cache when the id changes. showPopup shows the dialog and records it in a static
 * field, and hideAndCancel uses that field to dismiss the most recently shown dialog from
 * anywhere. Purchase and unlock prompts request a new right for filePath through a DrmHelper
 * session. The delete prompt deletes ids through the app's DataManager.
 */
package com.lge.gallery.drm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryContext;
import com.lge.gallery.data.DataManager;
import com.lge.gallery.data.Path;
import com.lge.gallery.sys.DrmHelper;
import com.lge.gallery.util.NotEnoughSpaceException;
import com.lge.gallery.webalbum.common.CloudException;

import java.io.FileNotFoundException;

public class DrmPopup {
    private static final String TAG = "DrmPopup";
    
    /**
     * UI message define
     */
    public static class DrmPopupMsg {
        /**
         * Message constants callers may pass as the index; createPopup compares the index with
         * R.string ids.
         */
        public static final int NOT_SHARE           = 2131296572;
        public static final int NOT_SHARE_MULTI     = 2131296573;
        public static final int PROTECTED           = 2131296574;
        public static final int EXPIRED_LICENSE 	= 2131296632;
        public static final int EXPIRED_BUY     	= 2131296633;
        public static final int MULTIPLE_EXPIRED    = 2131296673;
        public static final int ONE_REMAINING       = 2131296709;
        public static final int PURCHASE_LICENSE    = 2131296708;
        
        public static final int LOCKED_BY_INVALID_USER_INFO       = 2131296642;
        
        public static final int LOCK_DELETE 	 	= 2131296733;
        public static final int NOT_FORWARD         = 2131296734;
        public static final int NOT_LOCK    	 	= 2131296735;
        public static final int LOCK_OBTAIN_RIGHT	= 2131296736;
        public static final int NOT_OPERATION   	= 2131296737;
        public static final int NOT_SET_WALLPAPER   = 2131296738;
    }

    /**
     * Cache returned by createPopup(); it is rebuilt only after createPopup(int) receives a
     * different id.
     */
    private AlertDialog mAlertDialog = null;

    /**
     * String resource id matched against the cases in createPopup. An id with no case gets the
     * default dialog, which has only a warning title.
     */
    int drmPopupMsgIndex = 0;
    Context context = null;
    String title = null;
    /**
     * Names the file for the DrmHelper sessions that the purchase and unlock buttons start.
     */
    String filePath = null;
    /**
     * Used only by the delete prompt; when null, confirming deletion does nothing.
     */
    Path ids;
    int popupType;

    public DrmPopup(Context context, int drmPopupMsgIndex, String filePath) {
        this.drmPopupMsgIndex = drmPopupMsgIndex;
        this.context = context;
        this.filePath = filePath;
    }
    
    /**
     * The form for the delete prompt, which needs ids.
     */
    public DrmPopup(Context context, int drmPopupMsgIndex, String filePath, Path ids) {
        this.drmPopupMsgIndex = drmPopupMsgIndex;
        this.context = context;
        this.filePath = filePath;
        this.ids = ids;
    }
    
    /**
     * If show throws, the error is only logged, and the static current-dialog field keeps its old
     * value.
     */
    public void showPopup() {
        createPopup();
        try {
            mAlertDialog.show();
            // Recorded only after show returns, so hideAndCancel targets a dialog that actually
            // appeared.
            sCurrentDialog = mAlertDialog;
        } catch (Exception e) {
            Log.d(TAG, "Can't create drm dialog popup");
        }
    }
    
    public AlertDialog createPopup(int index) {
        // The same id keeps the cached dialog, so repeated calls reuse one instance; a new id
        // forces a rebuild.
        if (this.drmPopupMsgIndex != index) {
            this.drmPopupMsgIndex = index;
            mAlertDialog = null;
        }
        return createPopup();
    }

    public AlertDialog createPopup() {
        // A cached dialog is returned as built, so later changes to context, filePath or ids do
        // not reach it.
        if (mAlertDialog != null) {
            return mAlertDialog;
        }

        AlertDialog.Builder myDialog = new AlertDialog.Builder(context);
    
        // Cases are R.string ids, and each case shows as its message the same resource that
        // selected it.
        switch (drmPopupMsgIndex) {
            case R.string.sp_drm_not_share_NORMAL:
                title = context.getResources().getString(R.string.sp_protected_file_SHORT);
                myDialog.setTitle(title);
                myDialog.setMessage(context.getResources().getString(R.string.sp_drm_not_share_NORMAL));
                // Plain notices have an OK button with no listener, which only closes the dialog.
                myDialog.setPositiveButton(R.string.sp_ok_NORMAL, null);
                break;
    
            case R.string.sp_license_expired_NORMAL:
                title = context.getResources().getString(R.string.sp_enable_popup_title_SHORT);
                myDialog.setTitle(title);
                myDialog.setMessage(context.getResources().getString(R.string.sp_license_expired_NORMAL));
                myDialog.setPositiveButton(R.string.sp_ok_NORMAL, null);
                break;
    
            case R.string.sp_license_expired_buy_add_license_NORMAL:
                title = context.getResources().getString(R.string.sp_purchase_NORMAL);
                myDialog.setTitle(title);
                myDialog.setMessage(context.getResources().getString(R.string.sp_license_expired_buy_add_license_NORMAL));
                // Confirming asks a DrmHelper session for a new right on filePath; cancel only
                // closes the dialog.
                myDialog.setPositiveButton(R.string.sp_ok_NORMAL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        DrmHelper.Session.create(filePath, context).obtainNewRight(1);
                    }
                });
                myDialog.setNegativeButton(R.string.cancel, null);
                break;
    
            case R.string.sp_mutiple_files_locked_terminate_NORMAL:
                title = context.getResources().getString(R.string.sp_enable_popup_title_SHORT);
                myDialog.setTitle(title);
                myDialog.setMessage(context.getResources().getString(R.string.sp_mutiple_files_locked_terminate_NORMAL));
                myDialog.setPositiveButton(R.string.sp_ok_NORMAL, null);
                break;
    
            case R.string.sp_one_use_remaining_NORMAL:
                title = context.getResources().getString(R.string.sp_enable_popup_title_SHORT);
                myDialog.setTitle(title);
                myDialog.setMessage(context.getResources().getString(R.string.sp_one_use_remaining_NORMAL));
                myDialog.setPositiveButton(R.string.sp_ok_NORMAL, null);
                break;
    
            case R.string.sp_one_remaining_purchase_add_license_NORMAL:
                title = context.getResources().getString(R.string.sp_purchase_NORMAL);
                myDialog.setTitle(title);
                myDialog.setMessage(context.getResources().getString(R.string.sp_one_remaining_purchase_add_license_NORMAL));
                myDialog.setPositiveButton(R.string.sp_ok_NORMAL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        DrmHelper.Session.create(filePath, context).obtainNewRight(1);
                    }
                });
                myDialog.setNegativeButton(R.string.cancel, null);
                break;
    
            case R.string.sp_locked_by_another_google_account_NORMAL:
                title = context.getResources().getString(R.string.sp_locked_in_title_NORMAL);
                myDialog.setTitle(title);
                myDialog.setMessage(context.getResources().getString(R.string.sp_locked_by_another_google_account_NORMAL));
                myDialog.setPositiveButton(R.string.sp_ok_NORMAL, null);
                break;
    
            case R.string.sp_protected_file_delete_NORMAL:
                title = context.getResources().getString(R.string.sp_delete_SHORT);
                myDialog.setTitle(title);
                myDialog.setMessage(context.getResources().getString(R.string.sp_protected_file_delete_NORMAL));
                myDialog.setPositiveButton(R.string.sp_yes_NORMAL,  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Requires the context to implement GalleryContext; otherwise this cast
                        // throws when Yes is pressed.
                        GalleryContext mContext = (GalleryContext)context;
                        DataManager dataManager = mContext.getDataManager();
                        if (ids != null) {
                            // Delete errors are caught here: file and space errors print a stack
                            // trace, and cloud errors are logged.
                            try {
                                dataManager.delete(ids);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (NotEnoughSpaceException e) {
                                e.printStackTrace();
                            } catch (CloudException e) {
                                Log.i(TAG, "DRM delete fail: " + e.getMessage());
                            }
                        }
                    }
                });
                myDialog.setNegativeButton(R.string.sp_no_NORMAL, null);
                break;
    
            case R.string.sp_protected_set_not_allowed_NORMAL:
                title = context.getResources().getString(R.string.sp_protected_file_SHORT);
                myDialog.setTitle(title);
                myDialog.setMessage(context.getResources().getString(R.string.sp_protected_set_not_allowed_NORMAL));
                myDialog.setPositiveButton(R.string.sp_ok_NORMAL, null);
                break;
    
            case R.string.sp_protected_file_distribution_not_allowed_NORMAL:
                title = context.getResources().getString(R.string.sp_protected_file_SHORT);
                myDialog.setTitle(title);
                myDialog.setMessage(context.getResources().getString(R.string.sp_protected_file_distribution_not_allowed_NORMAL));
                myDialog.setPositiveButton(R.string.sp_ok_NORMAL,  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                break;
    
            case R.string.sp_protected_file_lock_not_allowed_NORMAL:
                title = context.getResources().getString(R.string.sp_protected_file_SHORT);
                myDialog.setTitle(title);
                myDialog.setMessage(context.getResources().getString(R.string.sp_protected_file_lock_not_allowed_NORMAL));
                myDialog.setPositiveButton(R.string.sp_ok_NORMAL,  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                break;
    
            case R.string.sp_protected_file_unlock_NORMAL:
                title = context.getResources().getString(R.string.sp_unlock_SHORT);
                myDialog.setTitle(title);
                myDialog.setMessage(context.getResources().getString(R.string.sp_protected_file_unlock_NORMAL));
                // Unlocking uses the same new-right request as the purchase prompts.
                myDialog.setPositiveButton(R.string.sp_yes_NORMAL,  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DrmHelper.Session.create(filePath, context).obtainNewRight(1);
                    }
                });
                myDialog.setNegativeButton(R.string.sp_no_NORMAL, null);
                break;
    
            case R.string.sp_protected_not_operation_NORMAL:
                title = context.getResources().getString(R.string.sp_protected_file_SHORT);
                myDialog.setTitle(title);
                myDialog.setMessage(context.getResources().getString(R.string.sp_protected_not_operation_NORMAL));
                myDialog.setPositiveButton(R.string.sp_ok_NORMAL, null);
                break;
    
            default :
                // The default dialog has no message and no buttons.
                title = context.getResources().getString(R.string.sp_warning_NORMAL);
                myDialog.setTitle(title);
                break;
          }
      
          // create() builds without showing; showPopup or the caller of createPopup shows it.
          mAlertDialog = myDialog.create();
          // Clears the static reference on any dismissal, whichever dialog it points to at that
          // moment.
          mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (sCurrentDialog != null) {
                    sCurrentDialog = null;
                }
            }
        });
        return mAlertDialog; 
    }
    
    /**
     * Does nothing before createPopup has built a dialog. The cache is kept, so showPopup can show
     * the same dialog again.
     */
    public void dismiss() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * Most recently shown dialog across all instances; cleared when a dialog is dismissed or by
     * hideAndCancel.
     */
    private static AlertDialog sCurrentDialog = null;
    /**
     * Dismisses the recorded dialog only if it is showing; the finally clears the reference even
     * if dismiss throws.
     */
    public static void hideAndCancel() {
        try {
            if (sCurrentDialog != null) {
                if (sCurrentDialog.isShowing()) {
                    sCurrentDialog.dismiss();
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "exception on handling sCurrentDialog", e);
        } finally {
            sCurrentDialog = null;
        }
    }
}
