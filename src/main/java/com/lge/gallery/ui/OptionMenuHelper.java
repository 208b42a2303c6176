/*
 * Builds and shows popup option menus. Fixed static arrays list the entries for each screen mode
 * in display order. getMenuList picks a copy of one array from the caller's type constant and, for
 * single-item views, from the item's media type. showOptionMenu adds each entry's id and label to
 * a BasicOptionMenu, leaving out EDIT when the item can't be edited, then attaches the caller's
 * listener and shows the popup. A null item shows nothing.
 */
package com.lge.gallery.ui;

import android.app.Activity;

import com.lge.gallery.R;
import com.lge.gallery.data.DataUtils;
import com.lge.gallery.data.MediaItem;
import com.lge.leap.app.BasicOptionMenu;

public class OptionMenuHelper {
    /**
     * Values for the type argument of showOptionMenu. Types 0 and 1 also depend on the media type;
     * types 2 to 7 give the same list for any item.
     */
    public static final int THUMBNAIL_VIEW_OPTION = 0;
    public static final int PHOTO_VIEW_OPTION = 1;
    public static final int THUMBNAIL_VIEW_MULTI_OPTION = 2;
    public static final int THUMBNAIL_VIEW_MULTI_INTENT_OPTION = 3;
    public static final int THUMBNAIL_VIEW_MULTI_NOFILE_OPTION = 4;
    public static final int THUMBNAIL_VIEW_MULTI_NOFILE_INTENT_OPTION = 5;
    public static final int THUMBNAIL_VIEW_MULTI_SELECT_ALL_OPTION = 6;
    public static final int THUMBNAIL_VIEW_MULTI_SELECT_ALL_INTENT_OPTION = 7;

    /**
     * The lists whose names contain INTENT offer only selection entries and CANCEL, with no DELETE
     * or SHARE.
     */
    private static final OptionMenu[] OPTION_THUMBNAIL_VIEW_MULTI_INTENT = new OptionMenu[] {
        OptionMenu.SELECT_ALL,
        OptionMenu.DESELECT_ALL,
        OptionMenu.CANCEL
    };
    private static final OptionMenu[] OPTION_THUMBNAIL_VIEW_MULTI_INTENT_NO_FILES = new OptionMenu[] {
        OptionMenu.SELECT_ALL,
        OptionMenu.CANCEL
    };
    private static final OptionMenu[] OPTION_THUMBNAIL_VIEW_MULTI_INTENT_SELECT_ALL_FILES = new OptionMenu[] {
        OptionMenu.DESELECT_ALL,
        OptionMenu.CANCEL
    };

    private static final OptionMenu[] OPTION_THUMBNAIL_VIEW_MULTI = new OptionMenu[] {
        OptionMenu.DELETE,
        OptionMenu.SHARE,
        OptionMenu.SELECT_ALL,
        OptionMenu.DESELECT_ALL
    };

    private static final OptionMenu[] OPTION_NO_SELECTED_FILES = new OptionMenu[] {
        OptionMenu.DELETE,
        OptionMenu.SHARE,
        OptionMenu.SELECT_ALL
    };
    private static final OptionMenu[] OPTION_SELECTED_ALL_FILES = new OptionMenu[] {
        OptionMenu.DELETE,
        OptionMenu.SHARE,
        OptionMenu.DESELECT_ALL
    };

    private static final OptionMenu[] OPTION_THUMBNAIL_VIEW_IMAGE = new OptionMenu[] {
        OptionMenu.SHARE,
        OptionMenu.DELETE,
        OptionMenu.SELECT_MULTIPLE,
        OptionMenu.EDIT,
        OptionMenu.SET_IMAGE_AS,
        OptionMenu.SLIDESHOW,
        OptionMenu.RENAME,
        OptionMenu.DETAIL
    };
    private static final OptionMenu[] OPTION_THUMBNAIL_VIEW_VIDEO = new OptionMenu[] {
        OptionMenu.SHARE,
        OptionMenu.DELETE,
        OptionMenu.SELECT_MULTIPLE,
        OptionMenu.SLIDESHOW,
        OptionMenu.RENAME,
        OptionMenu.DETAIL
    };

    private static final OptionMenu[] OPTION_PHOTO_VIEW_IMAGE = new OptionMenu[] {
        OptionMenu.ZOOM,
        OptionMenu.DELETE,
        OptionMenu.EDIT,
        OptionMenu.SET_IMAGE_AS,
        OptionMenu.FULL_IMAGE_VIEW,
        OptionMenu.SLIDESHOW,
        OptionMenu.RENAME,
        OptionMenu.DETAIL
    };
    private static final OptionMenu[] OPTION_PHOTO_VIEW_VIDEO = new OptionMenu[] {
        OptionMenu.SHARE,
        OptionMenu.DELETE,
        OptionMenu.RENAME,
        OptionMenu.DETAIL
    };

    /**
     * The item must be non-null, because its media type and edit support decide the entries. The
     * listener receives clicks by the itemId of each entry.
     */
    public static void showOptionMenu(Activity activity, int type, MediaItem item,
            BasicOptionMenu.OnOptionMenuItemClickListener onMenuItemClickListener) {
        if (item != null) {
            BasicOptionMenu popupMenu = new BasicOptionMenu(activity);

            OptionMenu[] itemList = getMenuList(item.getMediaType(), type);
            for (OptionMenu menu : itemList) {
                // EDIT is the only entry filtered per item. All other entries in the chosen list
                // are always added.
                if (menu.itemId == R.id.option_item_edit) {
                    if (isSupportEdit(item)) {
                        popupMenu.add(menu.itemId, menu.resourceId);
                    }
                } else {
                    popupMenu.add(menu.itemId, menu.resourceId);
                }
            }

            popupMenu.setOnOptionMenuItemClickListener(onMenuItemClickListener);
            popupMenu.show();
        }
    }

    /**
     * Checks the type constants in order. Any type that is not 0 or 2 to 7, including
     * PHOTO_VIEW_OPTION, falls through to the photo view lists. For example, type 0 with media
     * type 4 gives the six-entry thumbnail video list, and type 9 with media type 2 gives the
     * eight-entry photo image list. Returning a clone means the caller can't change the shared
     * static arrays.
     */
    private static OptionMenu[] getMenuList(int mediaType, int type) {
        OptionMenu[] optionMenu;

        if (type == THUMBNAIL_VIEW_MULTI_OPTION) {
            optionMenu = OPTION_THUMBNAIL_VIEW_MULTI.clone();
        } else if (type == THUMBNAIL_VIEW_MULTI_INTENT_OPTION) {
            optionMenu = OPTION_THUMBNAIL_VIEW_MULTI_INTENT.clone();
        } else if (type == THUMBNAIL_VIEW_MULTI_NOFILE_OPTION) {
            optionMenu = OPTION_NO_SELECTED_FILES.clone();
        } else if (type == THUMBNAIL_VIEW_MULTI_NOFILE_INTENT_OPTION) {
            optionMenu = OPTION_THUMBNAIL_VIEW_MULTI_INTENT_NO_FILES.clone();
        } else if (type == THUMBNAIL_VIEW_MULTI_SELECT_ALL_OPTION) {
            optionMenu = OPTION_SELECTED_ALL_FILES.clone();
        } else if (type == THUMBNAIL_VIEW_MULTI_SELECT_ALL_INTENT_OPTION) {
            optionMenu = OPTION_THUMBNAIL_VIEW_MULTI_INTENT_SELECT_ALL_FILES.clone();
        } else if (type == THUMBNAIL_VIEW_OPTION) {
            // media type 4 is video
            if (mediaType == 4) {
                optionMenu = OPTION_THUMBNAIL_VIEW_VIDEO.clone();
            } else {
                optionMenu = OPTION_THUMBNAIL_VIEW_IMAGE.clone();
            }
        } else {
            if (mediaType == 4) {
                optionMenu = OPTION_PHOTO_VIEW_VIDEO.clone();
            } else {
                optionMenu = OPTION_PHOTO_VIEW_IMAGE.clone();
            }
        }

        return optionMenu;
    }

    /**
     * Editing is offered only when the protection type is 0 and the item is not a GIF.
     */
    private static boolean isSupportEdit(MediaItem item) {
        return ((item.getProtectionType() == 0) && (!DataUtils.isGifMediaItem(item)));
    }

    private static boolean isEditSubMenu(OptionMenu optionMenu) {
        int item = optionMenu.itemId;

        return item == R.id.option_item_rotate
            || item == R.id.option_item_crop
            || item == R.id.option_item_effect;
    }

    /**
     * Each entry pairs the id the menu reports on click with the string resource for its label.
     * The ROTATE, CROP and EFFECT entries are marked isSubMenu and do not appear in any of the
     * lists above.
     */
    public enum OptionMenu {
        SHARE(R.id.option_item_share, R.string.share, false),
        ZOOM(R.id.option_item_zoom, R.string.sp_fp_zoom_SHORT, false),
        DELETE(R.id.option_item_delete, R.string.delete, false),
        SELECT_MULTIPLE(R.id.option_item_select_multiple, R.string.sp_fp_select_files_SHORT, false),
        EDIT(R.id.option_item_edit, R.string.edit, false),
        ROTATE(R.id.option_item_rotate, R.string.rotate, true),
        CROP(R.id.option_item_crop, R.string.crop_action, true),
        EFFECT(R.id.option_item_effect, R.string.sp_fp_filter_SHORT, true),
        SET_IMAGE_AS(R.id.option_item_set_image_as, R.string.sp_set_image_as_SHORT, false),
        FULL_IMAGE_VIEW(R.id.option_item_full_image_view, R.string.sp_fp_full_view_SHORT, false),
        SLIDESHOW(R.id.option_item_slideshow, R.string.slideshow, false),
        RENAME(R.id.option_item_rename, R.string.sp_rename_SHORT, false),
        DETAIL(R.id.option_item_details, R.string.details, false),
        SELECT_ALL(R.id.option_item_select_all, R.string.select_all, false),
        DESELECT_ALL(R.id.option_item_deselect_all, R.string.deselect_all, false),
        CANCEL(R.id.option_item_cancel, R.string.cancel, false);

        public final int itemId;
        public final int resourceId;
        public final boolean isSubMenu;

        OptionMenu(int itemId, int resourceId, boolean isSubMenu) {
            this.itemId = itemId;
            this.resourceId = resourceId;
            this.isSubMenu = isSubMenu;
        }
    }
}
