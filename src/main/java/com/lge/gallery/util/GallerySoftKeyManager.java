/*
 * Builds the three-slot soft key bar (left, center, right) for each gallery screen state and
 * pushes it to the held activity through SoftkeyUtils. Each layout method creates a fresh
 * SoftkeyAction and fills every slot with either an ActionItem or an empty string. Each ActionItem
 * comes from a SoftKeyMenu entry, which supplies its action id and label resource. The method then
 * hands the whole set to setSoftKey(SoftkeyAction), which applies it only while the activity is
 * alive. SoftKeyPosition supplies the slot index used for every slot write, and the listener
 * passed in becomes the callback of most items.
 */
package com.lge.gallery.util;

import android.content.Context;

import com.lge.gallery.R;
import com.lge.leap.app.BasicActivity;
import com.lge.leap.util.ActionItem;
import com.lge.leap.util.ActionItem.OnActionListener;
import com.lge.leap.util.SoftkeyAction;
import com.lge.leap.util.SoftkeyUtils;

public class GallerySoftKeyManager {
    /**
     * Activity whose soft keys are written; set once in the constructor and checked by
     * checkActivityAvailable before most writes.
     */
    private BasicActivity mActivity;

    public GallerySoftKeyManager(BasicActivity activity) {
        mActivity = activity;
    }

    /**
     * Maps each slot to the index that SoftkeyAction.set and SoftkeyUtils take: LEFT 0, CENTER 1,
     * RIGHT 2. The outer class reads mPosition directly because the enum is nested.
     */
    public static enum SoftKeyPosition {
        LEFT(0), CENTER(1), RIGHT(2);

        private final int mPosition;

        private SoftKeyPosition(int position) {
            mPosition = position;
        }
    }

    /**
     * Catalog of soft key actions, each pairing a view id with a string resource for its label.
     * SELECT and DESELECT share action_soft_select, so a click reports the same id whichever label
     * is shown.
     */
    public static enum SoftKeyMenu {
        //@formatter:off
        GALLERY(R.id.action_soft_gallery,       R.string.app_name         , false),
        CAMERA(R.id.action_soft_camera,         R.string.sp_camera_NORMAL , false),
        VIEW(R.id.action_soft_view,             R.string.sp_fp_view_SHORT , false),
        OPTION(R.id.action_soft_option,         R.string.sp_fp_options_SHORT, true),
        SHARE(R.id.action_soft_share,           R.string.share            , true),
        PLAY(R.id.action_soft_play,             R.string.sp_play_SHORT    , false),
        SELECT(R.id.action_soft_select,         R.string.sp_select_NORMAL , false),
        DESELECT(R.id.action_soft_select,       R.string.deselect_menu    , false),
        OK(R.id.action_soft_ok,                 R.string.sp_ok_NORMAL     , false),
        ZOOM(R.id.action_soft_zoom,             R.string.sp_fp_zoom_SHORT , false),
        ZOOM_IN(R.id.action_soft_zoom_in,       R.string.sp_fp_zoom_in_SHORT,  false),
        ZOOM_OUT(R.id.action_soft_zoom_out,     R.string.sp_fp_zoom_out_SHORT, false),
        SAVE(R.id.action_soft_save,             R.string.sp_save_location_NORMAL , false),
        LEFT(R.id.action_soft_left,             R.string.sp_fp_left_SHORT, false),
        RIGHT(R.id.action_soft_right,           R.string.sp_fp_right_SHORT, false),
        NEXT(R.id.action_soft_next,             R.string.sp_next_SHORT, false),
        PREVIOUS(R.id.action_soft_previous,     R.string.sp_previous_SHORT, false),
        DONE(R.id.action_soft_done,             R.string.done, false),
        CANCEL(R.id.action_soft_cancel,         R.string.sp_cancel_SHORT, false),
        DELETE(R.id.action_soft_delete,         R.string.sp_delete_SHORT, false);
        //@formatter:on
        private static final SoftKeyMenu[] ALL = values();
        private final int mActionId;
        private final int mResId;
        /**
         * True only for OPTION and SHARE.
         */
        private final boolean mHasSubMenu;

        private SoftKeyMenu(int id, int resId, boolean hasSubMenu) {
            mActionId = id;
            mResId = resId;
            mHasSubMenu = hasSubMenu;
        }

        /**
         * Linear search over the cached ALL array, which avoids the copy that values() makes on
         * each call. Returns the first entry whose action id matches, or null when none does;
         * since SELECT is declared before DESELECT, the shared select id always resolves to
         * SELECT.
         */
        static SoftKeyMenu getValue(int id) {
            for (SoftKeyMenu value : ALL) {
                if (value.mActionId == id) {
                    return value;
                }
            }
            return null;
        }

        /**
         * Builds an item with no listener; the label is resolved from mResId through the given
         * context, so it follows that context's resources and locale.
         */
        public ActionItem getActionItem(Context context) {
            return new ActionItem(mActionId, context.getString(mResId), null);
        }

        public ActionItem getActionItem(Context context, OnActionListener onActionListener) {
            return new ActionItem(mActionId, context.getString(mResId), onActionListener);
        }

        public String getName(Context context) {
            return context.getString(mResId);
        }
    }

    /**
     * Thumbnail grid default: CAMERA, VIEW, OPTION. The center VIEW item is built with a null
     * listener, so only the side keys carry onActionListener.
     */
    public void setThumbnailPageDefaultSoftKey(OnActionListener onActionListener) {
        SoftkeyAction softkeyAction = new SoftkeyAction();

        softkeyAction.set(SoftKeyPosition.LEFT.mPosition, SoftKeyMenu.CAMERA.getActionItem(mActivity, onActionListener));
        softkeyAction.set(SoftKeyPosition.CENTER.mPosition, SoftKeyMenu.VIEW.getActionItem(mActivity, null));
        softkeyAction.set(SoftKeyPosition.RIGHT.mPosition, SoftKeyMenu.OPTION.getActionItem(mActivity, onActionListener));
        setSoftKey(softkeyAction);
    }

    /**
     * Thumbnail multi-select: the left slot is an empty string and the right slot is OPTION. The
     * center shows DESELECT when the focused item is already selected and SELECT otherwise; both
     * use the same action id, so only the label changes.
     */
    public void setThumbnailPageSelectionSoftKey(OnActionListener onActionListener, boolean isFousedWithSelected) {
        SoftkeyAction softkeyAction = new SoftkeyAction();
        softkeyAction.set(SoftKeyPosition.LEFT.mPosition, "");
        softkeyAction.set(SoftKeyPosition.CENTER.mPosition, isFousedWithSelected ? SoftKeyMenu.DESELECT.getActionItem(mActivity, null)
                : SoftKeyMenu.SELECT.getActionItem(mActivity, null));
        softkeyAction.set(SoftKeyPosition.RIGHT.mPosition, SoftKeyMenu.OPTION.getActionItem(mActivity, onActionListener));
        setSoftKey(softkeyAction);
    }

    /**
     * Same center toggle as the selection layout, but DONE, carrying the listener, fills the left
     * slot.
     */
    public void setThumbnailPageIntentSelectionSoftKey(OnActionListener onActionListener, boolean isFousedWithSelected) {
        SoftkeyAction softkeyAction = new SoftkeyAction();
        softkeyAction.set(SoftKeyPosition.LEFT.mPosition, SoftKeyMenu.DONE.getActionItem(mActivity, onActionListener));
        softkeyAction.set(SoftKeyPosition.CENTER.mPosition, isFousedWithSelected ? SoftKeyMenu.DESELECT.getActionItem(mActivity, null)
                : SoftKeyMenu.SELECT.getActionItem(mActivity, null));
        softkeyAction.set(SoftKeyPosition.RIGHT.mPosition, SoftKeyMenu.OPTION.getActionItem(mActivity, onActionListener));
        setSoftKey(softkeyAction);
    }

    /**
     * Single pick: VIEW on the left, SELECT in the center without a listener, CANCEL on the right.
     */
    public void setThumbnailPageIntentSingleSelectionSoftKey(OnActionListener onActionListener) {
        SoftkeyAction softkeyAction = new SoftkeyAction();
        softkeyAction.set(SoftKeyPosition.LEFT.mPosition, SoftKeyMenu.VIEW.getActionItem(mActivity, onActionListener));
        softkeyAction.set(SoftKeyPosition.CENTER.mPosition, SoftKeyMenu.SELECT.getActionItem(mActivity, null));
        softkeyAction.set(SoftKeyPosition.RIGHT.mPosition, SoftKeyMenu.CANCEL.getActionItem(mActivity, onActionListener));
        setSoftKey(softkeyAction);
    }

    /**
     * Empty-album layout: center and right are always empty strings. The left slot holds CAMERA
     * unless isGetContentMode is true, in which case it is empty too and no key carries an action.
     */
    public void setNoMediaSoftKey(OnActionListener onActionListener, boolean isGetContentMode) {
        SoftkeyAction softkeyAction = new SoftkeyAction();
        if (isGetContentMode) {
            softkeyAction.set(SoftKeyPosition.LEFT.mPosition, "");
        } else {
            softkeyAction.set(SoftKeyPosition.LEFT.mPosition, SoftKeyMenu.CAMERA.getActionItem(mActivity, onActionListener));
        }
        softkeyAction.set(SoftKeyPosition.CENTER.mPosition, "");
        softkeyAction.set(SoftKeyPosition.RIGHT.mPosition, "");
        setSoftKey(softkeyAction);
    }

    /**
     * Secure mode gives CAMERA, empty, DELETE; otherwise the bar is GALLERY, SHARE, OPTION. Every
     * item shares the one listener.
     */
    public void setPhotoPageDefaultSoftKey(OnActionListener onActionListener, boolean isSecureMode) {
        SoftkeyAction softkeyAction = new SoftkeyAction();

        if (isSecureMode) {
            softkeyAction.set(SoftKeyPosition.LEFT.mPosition, SoftKeyMenu.CAMERA.getActionItem(mActivity, onActionListener));
            softkeyAction.set(SoftKeyPosition.CENTER.mPosition, "");
            softkeyAction.set(SoftKeyPosition.RIGHT.mPosition, SoftKeyMenu.DELETE.getActionItem(mActivity, onActionListener));
        } else {
            softkeyAction.set(SoftKeyPosition.LEFT.mPosition, SoftKeyMenu.GALLERY.getActionItem(mActivity, onActionListener));
            softkeyAction.set(SoftKeyPosition.CENTER.mPosition, SoftKeyMenu.SHARE.getActionItem(mActivity, onActionListener));
            softkeyAction.set(SoftKeyPosition.RIGHT.mPosition, SoftKeyMenu.OPTION.getActionItem(mActivity, onActionListener));
        }
        setSoftKey(softkeyAction);
    }

    /**
     * Editor paging: PREVIOUS and SAVE appear unless editorPosition is 0, and NEXT appears unless
     * it is the last page. With editorPageSize 3: position 0 gives empty, empty, NEXT; position 1
     * gives PREVIOUS, SAVE, NEXT; position 2 gives PREVIOUS, SAVE, empty. With size 1 both checks
     * hold at position 0 and all three slots are empty.
     */
    public void setPhotoEditorSoftKey(OnActionListener onActionListener, int editorPosition, int editorPageSize) {
        SoftkeyAction softkeyAction = new SoftkeyAction();
        if (editorPosition == 0) {
            softkeyAction.set(SoftKeyPosition.LEFT.mPosition, "");
            softkeyAction.set(SoftKeyPosition.CENTER.mPosition, "");
        } else {
            softkeyAction.set(SoftKeyPosition.LEFT.mPosition, SoftKeyMenu.PREVIOUS.getActionItem(mActivity, onActionListener));
            softkeyAction.set(SoftKeyPosition.CENTER.mPosition, SoftKeyMenu.SAVE.getActionItem(mActivity, onActionListener));
        }
        if (editorPosition == editorPageSize - 1) {
            softkeyAction.set(SoftKeyPosition.RIGHT.mPosition, "");
        } else {
            softkeyAction.set(SoftKeyPosition.RIGHT.mPosition, SoftKeyMenu.NEXT.getActionItem(mActivity, onActionListener));
        }
        setSoftKey(softkeyAction);
    }

    /**
     * Rotation layout using the LEFT and RIGHT menu entries, which are separate from the
     * SoftKeyPosition constants with the same names.
     */
    public void setPhotoPageRotateSoftKey(OnActionListener onActionListener) {
        SoftkeyAction softkeyAction = new SoftkeyAction();
        softkeyAction.set(SoftKeyPosition.LEFT.mPosition, SoftKeyMenu.LEFT.getActionItem(mActivity, onActionListener));
        softkeyAction.set(SoftKeyPosition.CENTER.mPosition, SoftKeyMenu.SAVE.getActionItem(mActivity, onActionListener));
        softkeyAction.set(SoftKeyPosition.RIGHT.mPosition, SoftKeyMenu.RIGHT.getActionItem(mActivity, onActionListener));
        setSoftKey(softkeyAction);
    }

    public void setPhotoPageSelectionSoftKey(OnActionListener onActionListener) {
        SoftkeyAction softkeyAction = new SoftkeyAction();
        softkeyAction.set(SoftKeyPosition.LEFT.mPosition, SoftKeyMenu.GALLERY.getActionItem(mActivity, onActionListener));
        softkeyAction.set(SoftKeyPosition.CENTER.mPosition, SoftKeyMenu.SELECT.getActionItem(mActivity, onActionListener));
        softkeyAction.set(SoftKeyPosition.RIGHT.mPosition, SoftKeyMenu.CANCEL.getActionItem(mActivity, onActionListener));
        setSoftKey(softkeyAction);
    }

    /**
     * Normal zoom offers ZOOM_OUT on the left and ZOOM_IN on the right. The Max variant below
     * drops ZOOM_IN and the Min variant drops ZOOM_OUT, leaving the direction that cannot go
     * further as an empty string.
     */
    public void setPhotoPageZoomModeSoftKey(OnActionListener onActionListener) {
        SoftkeyAction softkeyAction = new SoftkeyAction();
        softkeyAction.set(SoftKeyPosition.LEFT.mPosition, SoftKeyMenu.ZOOM_OUT.getActionItem(mActivity, onActionListener));
        softkeyAction.set(SoftKeyPosition.CENTER.mPosition, "");
        softkeyAction.set(SoftKeyPosition.RIGHT.mPosition, SoftKeyMenu.ZOOM_IN.getActionItem(mActivity, onActionListener));
        setSoftKey(softkeyAction);
    }

    public void setPhotoPageZoomMaxModeSoftKey(OnActionListener onActionListener) {
        SoftkeyAction softkeyAction = new SoftkeyAction();
        softkeyAction.set(SoftKeyPosition.LEFT.mPosition, SoftKeyMenu.ZOOM_OUT.getActionItem(mActivity, onActionListener));
        softkeyAction.set(SoftKeyPosition.CENTER.mPosition, "");
        softkeyAction.set(SoftKeyPosition.RIGHT.mPosition, "");
        setSoftKey(softkeyAction);
    }

    public void setPhotoPageZoomMinModeSoftKey(OnActionListener onActionListener) {
        SoftkeyAction softkeyAction = new SoftkeyAction();
        softkeyAction.set(SoftKeyPosition.LEFT.mPosition, "");
        softkeyAction.set(SoftKeyPosition.CENTER.mPosition, "");
        softkeyAction.set(SoftKeyPosition.RIGHT.mPosition, SoftKeyMenu.ZOOM_IN.getActionItem(mActivity, onActionListener));
        setSoftKey(softkeyAction);
    }

    /**
     * Media opened from a URI gets only an OK key, in the center.
     */
    public void setPhotoPageUriMediaSoftKey(OnActionListener onActionListener) {
        SoftkeyAction softkeyAction = new SoftkeyAction();
        softkeyAction.set(SoftKeyPosition.LEFT.mPosition, "");
        softkeyAction.set(SoftKeyPosition.CENTER.mPosition, SoftKeyMenu.OK.getActionItem(mActivity, onActionListener));
        softkeyAction.set(SoftKeyPosition.RIGHT.mPosition, "");
        setSoftKey(softkeyAction);
    }

    /**
     * Crop keeps SAVE in the center; the Min and Max variants below blank ZOOM_OUT and ZOOM_IN
     * respectively, matching the photo zoom layouts.
     */
    public void setCropSoftKey(OnActionListener onActionListener) {
        SoftkeyAction softkeyAction = new SoftkeyAction();
        softkeyAction.set(SoftKeyPosition.LEFT.mPosition, SoftKeyMenu.ZOOM_OUT.getActionItem(mActivity, onActionListener));
        softkeyAction.set(SoftKeyPosition.CENTER.mPosition, SoftKeyMenu.SAVE.getActionItem(mActivity, onActionListener));
        softkeyAction.set(SoftKeyPosition.RIGHT.mPosition, SoftKeyMenu.ZOOM_IN.getActionItem(mActivity, onActionListener));
        setSoftKey(softkeyAction);
    }

    public void setCropMinSoftKey(OnActionListener onActionListener) {
        SoftkeyAction softkeyAction = new SoftkeyAction();
        softkeyAction.set(SoftKeyPosition.LEFT.mPosition, "");
        softkeyAction.set(SoftKeyPosition.CENTER.mPosition, SoftKeyMenu.SAVE.getActionItem(mActivity, onActionListener));
        softkeyAction.set(SoftKeyPosition.RIGHT.mPosition, SoftKeyMenu.ZOOM_IN.getActionItem(mActivity, onActionListener));
        setSoftKey(softkeyAction);
    }

    public void setCropMaxSoftKey(OnActionListener onActionListener) {
        SoftkeyAction softkeyAction = new SoftkeyAction();
        softkeyAction.set(SoftKeyPosition.LEFT.mPosition, SoftKeyMenu.ZOOM_OUT.getActionItem(mActivity, onActionListener));
        softkeyAction.set(SoftKeyPosition.CENTER.mPosition, SoftKeyMenu.SAVE.getActionItem(mActivity, onActionListener));
        softkeyAction.set(SoftKeyPosition.RIGHT.mPosition, "");
        setSoftKey(softkeyAction);
    }

    /**
     * Writes each slot with its own SoftkeyUtils call instead of one SoftkeyAction, and does so
     * only while the activity is alive.
     */
    public void setSoftKey(ActionItem leftActionItem, ActionItem miidleActionItem, ActionItem rightActionItem) {
        if (checkActivityAvailable(mActivity)) {
            SoftkeyUtils.setSoftkey(mActivity, SoftKeyPosition.LEFT.mPosition, leftActionItem);
            SoftkeyUtils.setSoftkey(mActivity, SoftKeyPosition.CENTER.mPosition, miidleActionItem);
            SoftkeyUtils.setSoftkey(mActivity, SoftKeyPosition.RIGHT.mPosition, rightActionItem);
        }
    }

    /**
     * Single entry point used by every layout method. It is skipped entirely when the activity is
     * null, destroyed or finishing, so a layout requested during teardown is dropped.
     */
    public void setSoftKey(SoftkeyAction softKeyAction) {
        if (checkActivityAvailable(mActivity)) {
            SoftkeyUtils.setSoftkey(mActivity, softKeyAction);
        }
    }

    /**
     * Replaces one slot and leaves the others as they are; it calls SoftkeyUtils directly, without
     * the activity check that setSoftKey applies.
     */
    public void setSoftKeyWithPosition(ActionItem actionItem, SoftKeyPosition softKeyPosition) {
        SoftkeyUtils.setSoftkey(mActivity, softKeyPosition.mPosition, actionItem);
    }

    public void showSoftKey() {
        SoftkeyUtils.show(mActivity);
    }

    public void hideSoftKey() {
        SoftkeyUtils.hide(mActivity);
    }

    /**
     * When transparency is turned off, the bar is shown first and then the flag is applied;
     * turning it on changes only the flag.
     */
    public void setTransparentEnable(boolean enable) {
        if (checkActivityAvailable(mActivity)) {
            if (!enable) {
                showSoftKey();
            }
            SoftkeyUtils.setTransparentEnabled(mActivity, enable);
        }
    }

    /**
     * Triggers the key in the given slot through SoftkeyUtils as though it had been clicked.
     */
    public void forceClickSoftKey(SoftKeyPosition softKeyPosition) {
        SoftkeyUtils.performSoftkeyClick(mActivity, softKeyPosition.mPosition);
    }

    /**
     * Sets all three slots to empty strings through the same checked path as the layout methods.
     */
    public void clearSoftKey(OnActionListener onActionListener) {
        SoftkeyAction softkeyAction = new SoftkeyAction();
        softkeyAction.set(SoftKeyPosition.LEFT.mPosition, "");
        softkeyAction.set(SoftKeyPosition.CENTER.mPosition, "");
        softkeyAction.set(SoftKeyPosition.RIGHT.mPosition, "");
        setSoftKey(softkeyAction);
    }

    /**
     * True only while mActivity is non-null, not destroyed and not finishing.
     */
    private boolean checkActivityAvailable(BasicActivity activity) {
        return (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing());
    }
}
