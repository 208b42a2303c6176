/*
 * Selection manager in which "selected" means "will be a favorite". It starts from the items that
 * are already favorites and records pending changes as two path lists: mAddSet for non-favorites
 * to mark, and mRemoveSet for favorites to unmark. The selected count is the initial favorites
 * plus additions minus removals. setSourceMediaSet must be called first, since the count and every
 * bulk operation read mSourceMediaSet. Select-all and deselect-all fill the lists inside a
 * SelectionTask and report the result through mListener when the task completes.
 */
package com.lge.gallery.ui;

import android.content.Context;
import android.widget.Toast;

import com.lge.gallery.R;
import com.lge.gallery.appinterface.GalleryContext;
import com.lge.gallery.data.DataManager;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;

import java.util.ArrayList;

public class FavoriteSelectionManager extends SelectionManager {
    // string ID for the processing dialog
    private static final int STR_PROCESSING_ID = R.string.dialog_wait;
    /**
     * Counted from item favorite flags when the source set is assigned.
     */
    private int mInitialSelectedCount = 0;
    private SelectionTask mTask = null;
    private DataManager mData = null;

    /**
     * toggle and addClickedSet only add a path to one list after checking it is not in the other,
     * or after removing it from the other.
     */
    protected ArrayList<Path> mAddSet;
    protected ArrayList<Path> mRemoveSet;

    public FavoriteSelectionManager(GalleryContext context, boolean isAlbumSet) {
        super(context, isAlbumSet);
        mData = context.getDataManager();
        mAddSet = new ArrayList<Path>();
        mRemoveSet = new ArrayList<Path>();
    }

    @Override
    public void setSourceMediaSet(MediaSet set) {
        super.setSourceMediaSet(set);
        calculateNumofAlreadyAddedFavorite();
    }

    // calculate how many favorites are in the current set.
    private void calculateNumofAlreadyAddedFavorite() {
        // Loads every item of the set in one call to count the favorites.
        int count = mSourceMediaSet.getMediaItemCount();
        ArrayList<MediaItem> list = mSourceMediaSet.getMediaItem(0, count);
        for (MediaItem item : list) {
            if (item.isFavorite()) {
                mInitialSelectedCount++;
            }
        }
    }


    // override from SelectionManager, refer SelectionManager's method
    @Override
    protected synchronized void enterSelectionMode(boolean everything, boolean join) {
        super.enterSelectionMode(everything, join);
        // If every item is already a favorite, the manager reports all-selected as soon as
        // selection mode starts.
        if (mInitialSelectedCount == mSourceMediaSet.getMediaItemCount()) {
            allSelected = true;
            if (mListener != null)
                mListener.onAllItemSelected(allSelected, mErrorList);
        }
    }

    @Override
    protected void enterSelectionMode() {
        super.enterSelectionMode();
        if (mInitialSelectedCount == mSourceMediaSet.getMediaItemCount()) {
            allSelected = true;
            if (mListener != null)
                mListener.onAllItemSelected(allSelected, mErrorList);
        }
        setSelectableNum(0,0);

    }

    @Override
    public boolean isItemSelected(Path item) {
        MediaObject media = mData.getMediaObject(item);
        boolean isFavorite = false;
        if (media != null) {
            isFavorite = media.isFavorite();
        }
        // A favorite not marked for removal counts as selected, a favorite in mRemoveSet does not,
        // and a non-favorite counts only if it is in mAddSet; a null media object is treated as a
        // non-favorite.
        return mAddSet.contains(item) || (isFavorite && !mRemoveSet.contains(item));
    }

    @Override
    protected boolean isAllSelected() {
        // Uses >= so that a count above the item total still reads as all selected.
        return getSelectedCount() >= mSourceMediaSet.getMediaItemCount();
    }

    @Override
    public int getSelectedCount() {
        // For example, 3 existing favorites, 2 additions and 1 removal give 4.
        return mInitialSelectedCount + mAddSet.size() - mRemoveSet.size();
    }

    // returns mAddSet set as we are adding it to the favorite set.
    @Override
    public ArrayList<Path> getSelected(boolean expandSet) {
        // Callers get the internal list itself, so later toggles show through.
        return mAddSet;
    }

    @Override
    public ArrayList<Path> getRemovedData() {
        return mRemoveSet;
    }

    // always returns true
    // if favorite items are clicked by the user, they are put into the
    // remove set.
    @Override
    public synchronized boolean toggle(Path item) {

        // Each path moves between three states: unchanged, pending add (non-favorite) or pending
        // removal (favorite); clicking again returns it to unchanged.
        MediaObject media = mData.getMediaObject(item);
        boolean isFavorite = false;
        if (media != null) {
            isFavorite = media.isFavorite();
        }
        // if item is added earlier, remove it from add set
        if (mAddSet.contains(item)) {
            // A path still in mAddSet that has since become a favorite is left in place.
            if (!isFavorite) //when newly selected
                mAddSet.remove(item);
        }
        // if item is to be removed set, remove it from removed set
        else if (mRemoveSet.contains(item)) {
            if (isFavorite)
            mRemoveSet.remove(item);
        }
        // item is in neither the add set nor the remove set
        else {
            if (isFavorite) // if the item is favorite
                mRemoveSet.add(item);
            else {
                mAddSet.add(item);
            }
        }

        int numofFavorite = getSelectedCount();
        // onAllItemSelected is sent when toggle is called

        if (mSourceMediaSet != null) {
            int count = mSourceMediaSet.getMediaItemCount();
            // checking if selected and all of the items are present
            if (allSelected && numofFavorite < count) {
                allSelected = false;
                if (mListener != null)
                    mListener.onAllItemSelected(allSelected, null);
            } else if (!allSelected && numofFavorite == count) {
                allSelected = true;
                if (mListener != null)
                    mListener.onAllItemSelected(allSelected, null);
            }
        }
        // Reports the item's new state by recomputing it through isItemSelected after the lists
        // have changed.
        if (mListener != null)
            mListener.onSelectionChange(item, isItemSelected(item));

        return true;
    }

    // selects all items in a background task
    @Override
    public void selectAll() {
        // Runs only when checkforSelectAllFunc() returns false.
        if (checkforSelectAllFunc() == false) {
            mTask = new SelectionTask(true, new SelectionTaskListener() {

                @Override
                public void onTaskCompleted() {
                    // Flags are set only after addAllItem has run in the task, so listeners see
                    // the filled lists.
                    mIsLastClickedAddAll = true;
                    allSelected = true;
                    if (mListener != null)
                        mListener.onAllItemSelected(allSelected, mErrorList);
                    onAllSelecting = false;
                }

            }, -1, ((Context) mContext).getResources().getString(STR_PROCESSING_ID));

            mTask.execute(new Runnable[] {
                    new Runnable() {
                        @Override
                        public void run() {
                            addAllItem();
                        }
                    }, null
            });
        }
    }

    /**
     * Queues every selectable non-favorite for adding and clears removals, so every existing
     * favorite counts again.
     */
    private void addAllItem() {
            int count = mSourceMediaSet.getMediaItemCount();
            ArrayList<MediaItem> list = mSourceMediaSet.getMediaItem(0, count);
            for (MediaItem item : list) {
                Path path = item.getPath();
                if (!mAddSet.contains(path) && !item.isFavorite() && isSelectable(path)) {
                    mAddSet.add(path);
                }
            }
            mRemoveSet.clear();
    }

    @Override
    protected void addClickedSet(MultiSelectionState state, Path path, boolean duplication) {
        MediaObject media = mData.getMediaObject(path);
        boolean isFavorite = false;
        if (media != null) {
            isFavorite = media.isFavorite();
        }

        switch (state) {
            case SELECTION:
                if (!isFavorite) {
                    if (!mAddSet.contains((path))) {
                        mAddSet.add(path);
                    }
                }

                if (mRemoveSet.contains(path)) {
                    mRemoveSet.remove(path);
                }
                break;
            case DESELECTION:
                if (isFavorite) {
                    if (!mRemoveSet.contains((path))) {
                        mRemoveSet.add(path);
                    }
                }

                if (mAddSet.contains(path)) {
                    mAddSet.remove(path);
                }
                break;
            default:
                // should not be here.
                break;
        }
    }

    @Override
    public void startMultiSelectionState(int index, Path path) {
        // A set with one item gets no multi-selection state; otherwise the mode is the opposite of
        // the starting item's current state, and a toast tells the user which mode applies.
        if (mSourceMediaSet.getTotalMediaItemCount() == 1) {
            mMultiSelectionState = MultiSelectionState.NONE;
        } else {
            Context context = mContext.getAndroidContext();
            if (isItemSelected(path)) {
                mMultiSelectionState = MultiSelectionState.DESELECTION;
                Toast.makeText(context,
                        context.getText(R.string.sp_multi_deselect_NORMAL),
                        Toast.LENGTH_SHORT).show();
            } else {
                mMultiSelectionState = MultiSelectionState.SELECTION;
                Toast.makeText(context,
                        context.getText(R.string.sp_multi_select_NORMAL),
                        Toast.LENGTH_SHORT).show();
            }
            mFirstIndex = index;
        }
    }

    @Override
    public synchronized void deSelectAll() {
        if(mIsAllOperationAllowed){
            mTask = new SelectionTask(true, new SelectionTaskListener() {

                @Override
                public void onTaskCompleted() {
                    allSelected = false;
                    if (mListener != null)
                        mListener.onAllItemSelected(allSelected, mErrorList);
                }

            }, -1, ((Context) mContext).getResources().getString(STR_PROCESSING_ID));

            mTask.execute(new Runnable[] {
                    new Runnable() {
                        @Override
                        public void run() {
                            deselectAllItem();
                        }
                    }, null
            });
            // These flags change right away, while allSelected changes only in onTaskCompleted
            // after deselectAllItem has run.
            mIsLastClickedAddAll = false;
            onAllSelecting = false;
        }
    }

    /**
     * Queues every selectable favorite for removal and drops all pending additions, leaving the
     * selected count at 0 when every favorite is selectable.
     */
    private void deselectAllItem() {
            int count = mSourceMediaSet.getMediaItemCount();
            ArrayList<MediaItem> list = mSourceMediaSet.getMediaItem(0, count);
            for (MediaItem item : list) {
                Path path = item.getPath();
                if (!mRemoveSet.contains(path) && item.isFavorite() && isSelectable(path)){
                    mRemoveSet.add(path);
                }
            }
            mAddSet.clear();
    }

    @Override
    protected boolean isSelectableCommonSet(Path path, int selectedCount,
            MultiSelectionState state) {
        // Passes the number of pending additions instead of the caller's count, so selection
        // limits apply only to newly added favorites.
        return super.isSelectableCommonSet(path, mAddSet.size(), state);
    }

    @Override
    public ArrayList<FileEntry> getSelectedFileEntries() {
        // No file entries are tracked here, and callers receive null.
        return null;
    }

    @Override
    protected void removeFileEntry(Path itemId) {
    }

    @Override
    protected void clearFileEntry() {
    }

    @Override
    public ArrayList<FileEntry> getSelectedFileEntries(boolean expandSet) {
        return null;
    }

}
