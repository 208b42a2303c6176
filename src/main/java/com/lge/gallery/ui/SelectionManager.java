package com.lge.gallery.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.lge.gallery.anim.SelectionAnimation;
import com.lge.gallery.appinterface.GalleryContext;
import com.lge.gallery.data.DataManager;
import com.lge.gallery.data.MediaItem;
import com.lge.gallery.data.MediaObject;
import com.lge.gallery.data.MediaSet;
import com.lge.gallery.data.Path;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;

/**
 * Selected items (or albums) of a source set. Selecting everything is kept as an inverse
 * selection, where the clicked set holds the exceptions, so it costs nothing for large sets. The
 * clicked set keeps the order of the clicks, which gives the selected index of each path.
 */
public class SelectionManager {
    /** Selection mode values reported to onSelectionModeChange. */
    public static final int ENTER_SELECTION_MODE = 1;
    public static final int LEAVE_SELECTION_MODE = 2;
    public static final int SELECT_ALL_MODE = 3;

    /** Categories of SelectionError and onSelectionFailed. */
    public static final int ERROR_LIMIT_REACHED = 1;
    public static final int ERROR_UNSUPPORTED = 2;

    /** Operation mode in which one item at a time is chosen. */
    public static final int SINGLE_SELECTION_MODE = -1;

    private static final int NO_SELECTION_MODE = 0;

    public interface SelectionListener {
        void onSelectionModeChange(int mode);

        void onSelectionChange(Path path, boolean selected);

        void onAllItemSelected(boolean isAllSelected, HashSet<SelectionError> errors);

        void onSelectionFailed(int category, int errorCode, Path path);

        void onDirectSelectionMode();
    }

    public interface SelectionTaskListener {
        void onTaskCompleted();
    }

    public enum MultiSelectionState {
        NONE, SELECTION, DESELECTION
    }

    /**
     * Why an item could not be selected; the page shows one message for the worst category.
     */
    public static class SelectionError {
        private final int mCategory;
        private final Path mPath;

        public SelectionError(int category, Path path) {
            mCategory = category;
            mPath = path;
        }

        public int getCategory() {
            return mCategory;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof SelectionError)) return false;
            SelectionError e = (SelectionError) o;
            return mCategory == e.mCategory
                    && (mPath == null ? e.mPath == null : mPath.equals(e.mPath));
        }

        @Override
        public int hashCode() {
            return mCategory * 31 + (mPath == null ? 0 : mPath.hashCode());
        }
    }

    /**
     * Content uri and file path of a selected item, as file operations take them.
     */
    public static class FileEntry {
        public final Uri mUri;
        public final String mFilePath;

        public FileEntry(Uri uri, String filePath) {
            mUri = uri;
            mFilePath = filePath;
        }
    }

    /**
     * Runs its runnables off the main thread behind a progress dialog, then tells the listener on
     * the main thread. Null runnables are skipped.
     */
    public class SelectionTask extends AsyncTask<Runnable, Void, Void> {
        private final boolean mShowDialog;
        private final SelectionTaskListener mTaskListener;
        private final int mTitleId;
        private final String mMessage;
        private ProgressDialog mDialog;

        public SelectionTask(boolean showDialog, SelectionTaskListener listener, int titleId,
                String message) {
            mShowDialog = showDialog;
            mTaskListener = listener;
            mTitleId = titleId;
            mMessage = message;
        }

        @Override
        protected void onPreExecute() {
            onAllSelecting = true;
            if (mShowDialog) {
                Context context = mContext.getAndroidContext();
                mDialog = new ProgressDialog(context);
                if (mTitleId != -1) {
                    mDialog.setTitle(mTitleId);
                }
                mDialog.setMessage(mMessage);
                mDialog.setCancelable(false);
                mDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Runnable... runnables) {
            for (Runnable r : runnables) {
                if (r != null) {
                    r.run();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
            if (mTaskListener != null) {
                mTaskListener.onTaskCompleted();
            }
        }
    }

    protected final GalleryContext mContext;
    protected MediaSet mSourceMediaSet;
    protected SelectionListener mListener;
    protected HashSet<SelectionError> mErrorList = new HashSet<SelectionError>();

    protected boolean allSelected;
    protected boolean onAllSelecting;
    protected boolean mIsLastClickedAddAll;
    protected boolean mIsAllOperationAllowed = true;

    protected MultiSelectionState mMultiSelectionState = MultiSelectionState.NONE;
    protected int mFirstIndex = -1;

    private final DataManager mDataManager;
    private final boolean mIsAlbumSet;
    private final LinkedHashSet<Path> mClickedSet = new LinkedHashSet<Path>();
    private final HashMap<Path, FileEntry> mFileEntries = new HashMap<Path, FileEntry>();
    private boolean mInverseSelection;
    private boolean mInSelectionMode;
    private boolean mIsDirectSelection;
    private int mSelectionMode = NO_SELECTION_MODE;
    private int mExtMode;
    private int mMaxSelectableNum;
    private int mCountedSelectedNum;
    private Path mContextObject;

    private Path mPressedPath;
    private Path mSelectingPath;
    private SelectionAnimation mSelectionAnimation;

    public SelectionManager(GalleryContext context, boolean isAlbumSet) {
        mContext = context;
        mDataManager = context.getDataManager();
        mIsAlbumSet = isAlbumSet;
    }

    public void setSelectionListener(SelectionListener listener) {
        mListener = listener;
    }

    public void setSourceMediaSet(MediaSet set) {
        mSourceMediaSet = set;
    }

    public MediaSet getSourceMediaSet() {
        return mSourceMediaSet;
    }

    public boolean inSelectionMode() {
        return mInSelectionMode;
    }

    public boolean inSelectAllMode() {
        return mInverseSelection;
    }

    public boolean isDirectSelection() {
        return mIsDirectSelection;
    }

    public int getSelectionMode() {
        return mSelectionMode;
    }

    /**
     * Sets the operation the selection is made for, entering selection mode if needed.
     */
    public void setSelectionMode(int mode) {
        mSelectionMode = mode;
        if (!mInSelectionMode) {
            enterSelectionMode();
        }
    }

    /**
     * Enters the mode where a click chooses one item directly, without check boxes; select all
     * is not offered there.
     */
    public void startSingleSelectionMode(int mode) {
        mSelectionMode = mode;
        mIsDirectSelection = true;
        mIsAllOperationAllowed = false;
        if (!mInSelectionMode) {
            enterSelectionMode();
        }
        if (mListener != null) {
            mListener.onDirectSelectionMode();
        }
    }

    /**
     * The operation leaves selection mode by itself, as a single choice does.
     */
    public boolean isAutoCloseOperation() {
        return mSelectionMode == SINGLE_SELECTION_MODE;
    }

    public int getExtMode() {
        return mExtMode;
    }

    public boolean isInExtMode() {
        return mExtMode != 0;
    }

    /**
     * At most maxNum items may be selected (0 for no limit), of which countedNum are already
     * taken outside this manager.
     */
    public void setSelectableNum(int maxNum, int countedNum) {
        mMaxSelectableNum = maxNum;
        mCountedSelectedNum = countedNum;
    }

    /**
     * The item a single-item operation works on; file entries are then given for it alone.
     */
    public void setContextObject(Path path) {
        mContextObject = path;
    }

    protected void enterSelectionMode() {
        enterSelection(false, false);
    }

    /**
     * Enters selection mode with everything selected or nothing; with join, the current
     * selection is kept instead.
     */
    protected synchronized void enterSelectionMode(boolean everything, boolean join) {
        enterSelection(everything, join);
    }

    private void enterSelection(boolean everything, boolean join) {
        if (!join) {
            mClickedSet.clear();
            clearFileEntry();
            mInverseSelection = everything;
            allSelected = everything;
        }
        mErrorList.clear();
        boolean entered = !mInSelectionMode;
        mInSelectionMode = true;
        if (entered && mListener != null) {
            mListener.onSelectionModeChange(ENTER_SELECTION_MODE);
        }
    }

    public void finishSelectionMode() {
        if (!mInSelectionMode) return;
        mInSelectionMode = false;
        mInverseSelection = false;
        mIsDirectSelection = false;
        mIsAllOperationAllowed = true;
        mSelectionMode = NO_SELECTION_MODE;
        allSelected = false;
        mContextObject = null;
        mClickedSet.clear();
        clearFileEntry();
        clearSelectionAnimation();
        if (mListener != null) {
            mListener.onSelectionModeChange(LEAVE_SELECTION_MODE);
        }
    }

    public boolean isItemSelected(Path path) {
        return mInSelectionMode && (mInverseSelection ^ mClickedSet.contains(path));
    }

    protected boolean isAllSelected() {
        return getSelectedCount() == getTotalCount();
    }

    private int getTotalCount() {
        MediaSet source = mSourceMediaSet;
        if (source == null) return 0;
        return mIsAlbumSet ? source.getSubMediaSetCount() : source.getMediaItemCount();
    }

    public int getSelectedCount() {
        int count = mClickedSet.size();
        return mInverseSelection ? getTotalCount() - count : count;
    }

    /**
     * Returns true when select all has to stop here: it is not offered in this mode, or the whole
     * set is more than may be selected (the listener is told).
     */
    protected boolean checkforSelectAllFunc() {
        if (!mIsAllOperationAllowed) {
            return true;
        }
        if (mMaxSelectableNum > 0 && getTotalCount() + mCountedSelectedNum > mMaxSelectableNum) {
            if (mListener != null) {
                mListener.onSelectionFailed(ERROR_LIMIT_REACHED, mMaxSelectableNum, null);
            }
            return true;
        }
        return false;
    }

    public void selectAll() {
        if (checkforSelectAllFunc()) return;
        enterSelectionMode(true, false);
        mIsLastClickedAddAll = true;
        onAllSelecting = false;
        if (mListener != null) {
            mListener.onSelectionModeChange(SELECT_ALL_MODE);
            mListener.onAllItemSelected(true, mErrorList);
        }
    }

    /**
     * Clears the selection; selection mode itself stays on.
     */
    public synchronized void deSelectAll() {
        mInverseSelection = false;
        mClickedSet.clear();
        clearFileEntry();
        mContextObject = null;
        mIsLastClickedAddAll = false;
        onAllSelecting = false;
        if (allSelected) {
            allSelected = false;
            if (mListener != null) {
                mListener.onAllItemSelected(false, mErrorList);
            }
        }
    }

    /**
     * Selects or deselects path, entering selection mode if needed. Returns false when path may
     * not be selected. In single selection mode, the new choice replaces the old one.
     */
    public synchronized boolean toggle(Path path) {
        boolean select = !isItemSelected(path);
        if (select && !isSelectable(path)) {
            return false;
        }
        if (!mInSelectionMode) {
            enterSelectionMode();
        }
        if (select && mSelectionMode == SINGLE_SELECTION_MODE) {
            mInverseSelection = false;
            mClickedSet.clear();
            clearFileEntry();
        }
        setClicked(path, select);
        mContextObject = null;
        startSelectionAnimation(path, select);

        boolean all = isAllSelected();
        if (all != allSelected) {
            allSelected = all;
            if (mListener != null) {
                mListener.onAllItemSelected(all, mErrorList);
            }
        }
        if (mListener != null) {
            mListener.onSelectionChange(path, isItemSelected(path));
        }
        return true;
    }

    private void setClicked(Path path, boolean select) {
        // In an inverse selection the clicked set holds the deselected paths.
        if (select != mInverseSelection) {
            mClickedSet.add(path);
        } else {
            mClickedSet.remove(path);
            removeFileEntry(path);
        }
    }

    protected boolean isSelectable(Path path) {
        return isSelectableCommonSet(path, getSelectedCount(), MultiSelectionState.SELECTION);
    }

    /**
     * An item may join a selection of selectedCount items if it still exists and the limit is
     * not reached; otherwise the listener is told why.
     */
    protected boolean isSelectableCommonSet(Path path, int selectedCount,
            MultiSelectionState state) {
        if (state != MultiSelectionState.SELECTION) {
            return true;
        }
        int category = 0;
        if (mMaxSelectableNum > 0 && selectedCount + mCountedSelectedNum >= mMaxSelectableNum) {
            category = ERROR_LIMIT_REACHED;
        } else if (mDataManager.getMediaObject(path) == null) {
            category = ERROR_UNSUPPORTED;
        }
        if (category == 0) {
            return true;
        }
        mErrorList.add(new SelectionError(category, path));
        if (mListener != null) {
            mListener.onSelectionFailed(category, mMaxSelectableNum, path);
        }
        return false;
    }

    /**
     * Starts a drag over items from the item at index: starting on a selected item deselects the
     * items dragged over, starting on another selects them.
     */
    public void startMultiSelectionState(int index, Path path) {
        mMultiSelectionState = isItemSelected(path) ? MultiSelectionState.DESELECTION
                : MultiSelectionState.SELECTION;
        mFirstIndex = index;
    }

    protected void addClickedSet(MultiSelectionState state, Path path, boolean duplication) {
        switch (state) {
            case SELECTION:
                if (!isItemSelected(path)
                        && isSelectableCommonSet(path, getSelectedCount(), state)) {
                    setClicked(path, true);
                }
                break;
            case DESELECTION:
                if (isItemSelected(path)) {
                    setClicked(path, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Paths of the selection in click order; with expandSet, a selected album gives the paths of
     * its items instead.
     */
    public ArrayList<Path> getSelected(boolean expandSet) {
        ArrayList<Path> selected = new ArrayList<Path>();
        MediaSet source = mSourceMediaSet;
        if (mInverseSelection) {
            if (source == null) return selected;
            if (mIsAlbumSet) {
                for (int i = 0, n = source.getSubMediaSetCount(); i < n; i++) {
                    MediaSet set = source.getSubMediaSet(i);
                    if (set != null && !mClickedSet.contains(set.getPath())) {
                        addPaths(selected, set, expandSet);
                    }
                }
            } else {
                for (MediaItem item : source.getMediaItem(0, source.getMediaItemCount())) {
                    if (!mClickedSet.contains(item.getPath())) {
                        selected.add(item.getPath());
                    }
                }
            }
        } else {
            for (Path path : mClickedSet) {
                if (mIsAlbumSet && expandSet) {
                    addPaths(selected, mDataManager.getMediaSet(path), true);
                } else {
                    selected.add(path);
                }
            }
        }
        return selected;
    }

    private static void addPaths(ArrayList<Path> out, MediaSet set, boolean expandSet) {
        if (set == null) return;
        if (expandSet) {
            for (MediaItem item : set.getMediaItem(0, set.getMediaItemCount())) {
                out.add(item.getPath());
            }
        } else {
            out.add(set.getPath());
        }
    }

    /**
     * Paths marked for removal; only a manager whose selection changes a stored state has them.
     */
    public ArrayList<Path> getRemovedData() {
        return new ArrayList<Path>();
    }

    /**
     * Place of path in the click order, or -1 if it is not selected that way.
     */
    public int getSelectedIndex(Path path) {
        if (mInverseSelection) return -1;
        int index = 0;
        for (Path p : mClickedSet) {
            if (p.equals(path)) return index;
            index++;
        }
        return -1;
    }

    public ArrayList<FileEntry> getSelectedFileEntries() {
        return getSelectedFileEntries(false);
    }

    /**
     * File entries of the context object if one is set, otherwise of the selection.
     */
    public ArrayList<FileEntry> getSelectedFileEntries(boolean expandSet) {
        ArrayList<Path> paths;
        if (mContextObject != null) {
            paths = new ArrayList<Path>();
            paths.add(mContextObject);
        } else {
            paths = getSelected(expandSet);
        }
        ArrayList<FileEntry> entries = new ArrayList<FileEntry>(paths.size());
        for (Path path : paths) {
            FileEntry entry = mFileEntries.get(path);
            if (entry == null) {
                MediaObject object = mDataManager.getMediaObject(path);
                if (!(object instanceof MediaItem)) continue;
                entry = new FileEntry(mDataManager.getContentUri(path),
                        ((MediaItem) object).getFilePath());
                mFileEntries.put(path, entry);
            }
            entries.add(entry);
        }
        return entries;
    }

    protected void removeFileEntry(Path path) {
        mFileEntries.remove(path);
    }

    protected void clearFileEntry() {
        mFileEntries.clear();
    }

    /**
     * The item under the finger, drawn pressed until the finger lifts (null).
     */
    public void setPressedPath(Path path) {
        mPressedPath = path;
    }

    public boolean isPressedPath(Path path) {
        return path.equals(mPressedPath);
    }

    /**
     * Whether path is being selected or deselected, with its animation still running.
     */
    public boolean isSelectingPath(Path path) {
        SelectionAnimation animation = mSelectionAnimation;
        return animation != null && animation.isActive() && path.equals(mSelectingPath);
    }

    private void startSelectionAnimation(Path path, boolean select) {
        SelectionAnimation animation = new SelectionAnimation(
                select ? SelectionAnimation.SELECTION : SelectionAnimation.DESELECTION);
        animation.start();
        mSelectingPath = path;
        mSelectionAnimation = animation;
    }

    /**
     * Applies the selection look of a slot: the check box fading in (APPEAR_CHECK) or out
     * (DISAPPEAR_CHECK), the grid shrinking while it is selected (SELECTING_GRID), or the grid
     * of a selected slot at rest (SELECTED_GRID).
     */
    public void applySelectionAnimation(GLCanvas canvas, int type, int width, int height) {
        if (type == SelectionAnimation.SELECTED_GRID) {
            SelectionAnimation.scale(canvas, SelectionAnimation.isLargeSlot(width, height)
                    ? SelectionAnimation.SELECTED_LARGE_SIZE : SelectionAnimation.SELECTED_SIZE,
                    width, height);
            return;
        }
        SelectionAnimation animation = mSelectionAnimation;
        if (animation != null) {
            animation.calculate(AnimationTime.get());
            animation.apply(canvas, type, width, height);
        }
    }

    public void clearSelectionAnimation() {
        mSelectionAnimation = null;
        mSelectingPath = null;
    }
}
