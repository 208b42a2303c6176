/*
 * Presents a merged album that passes almost every query and action to the first source,
 * mSources[0]. Memories-specific calls cast that source to MemoriesAlbum, so the first source must
 * exist and, for those calls, be a MemoriesAlbum, or a ClassCastException follows. The comparator
 * and the full sources array go only to the MergeAlbum constructor. Sub-item paths are always
 * empty and the check-invalid result is always false, whatever the sources hold.
 */
package com.lge.gallery.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.Comparator;

public class MemoriesMergeAlbum extends MergeAlbum implements
        MemoriesConstants.IRenameBase, IHideShowBase, IMultiDeleteSupportable {

    /**
     * The number of items per cache page, returned by getCachePageSize.
     */
    private static final int PAGE_SIZE = 64;

    public MemoriesMergeAlbum(Path path, Comparator<MediaItem> comparator,
            MediaSet[] sources) {
        super(path, comparator, sources);
    }

    @Override
    public int getBucketId() {
        return mSources[0].getBucketId();
    }

    @Override
    protected int getCachePageSize() {
        return PAGE_SIZE;
    }

    @Override
    protected void updateFurtherData() {
        // nothing to do
    }

    @Override
    public String getDateString() {
        return ((MemoriesAlbum)mSources[0]).getDateString();
    }
    public long getStartTime() {
        return ((MemoriesAlbum) mSources[0]).getStartTime();
    }

    @Override
    public int getMediaItemCount() {
        return mSources[0].getMediaItemCount();
    }

    /**
     * The total is the first source's item count; other sources are not added.
     */
    @Override
    public int getTotalMediaItemCount() {
        return getMediaItemCount();
    }

    @Override
    public MediaSet getSubMediaSet(int index) {
        return mSources[0].getSubMediaSet(index);
    }

    @Override
    public int getSubMediaSetCount() {
        return mSources[0].getSubMediaSetCount();
    }

    @Override
    public int getSubMediaSetHeight(int position, boolean isLandscape, int perLine) {
        // Positions at or past the source's sub-set count give 0 instead of fetching a missing
        // sub-set.
        return position < mSources[0].getSubMediaSetCount() ? mSources[0]
                .getSubMediaSet(position).getMediaSetHeight(isLandscape,
                        perLine) : 0;
    }

    /**
     * Forwards a fake content change to the source album.
     */
    public void fakeChange(){
        ((MemoriesAlbum)mSources[0]).fakeChange();
    }

    @Override
    public boolean isSupportedFocusingSubItem() {
        return mSources[0].isSupportedFocusingSubItem();
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        return mSources[0].getMediaItem(start, count);
    }

    @Override
    public ArrayList<Path> getHighlightPaths() {
        return mSources[0].getHighlightPaths();
    }

    @Override
    public int getSubMediaSetItemCount(int position) {
        return mSources[0].getSubMediaSetItemCount(position);
    }

    public boolean hasActivityString() {
        return ((MemoriesAlbum) mSources[0]).hasActivityString();
    }

    public ArrayList<LocalMediaItem> getActivityRepresentList() {
        return ((MemoriesAlbum) mSources[0]).getActivityRepresentList();
    }

    public ArrayList<String> getHighlightMediaPathStrings() {
        return ((MemoriesAlbum) mSources[0]).getHighlightMediaPathStrings();
    }

    public String getHighlightMusicPath() {
        return ((MemoriesAlbum) mSources[0]).getHighlightMusicPath();
    }

    public int getHighlightAnimationType() {
        return ((MemoriesAlbum) mSources[0]).getHighlightAnimationType();
    }

    @Override
    public MediaDetails getDetails() {
        return mSources[0].getDetails();
    }

    /**
     * The rename is keyed by the first source's bucket id.
     */
    @Override
    public void renameTo(Context context, long cbParam, String targetName, MemoriesConstants.ResultListener listener) {
        MemoriesOperations.rename(context, cbParam, getBucketId(), targetName, listener);
    }

    public MemoriesConstants.EventAlbumInfo getEventAlbumInfo() {
        return ((MemoriesAlbum)mSources[0]).getEventAlbumInfo();
    }

    public ArrayList<Path> getHidddenPaths() {
        return ((MemoriesAlbum) mSources[0]).getHidddenPaths();
    }

    public int hidePaths(Context context,  long cbParam, ArrayList<Path> paths, MemoriesConstants.ResultListener resultListener) {
        return ((MemoriesAlbum) mSources[0]).hidePaths(context, cbParam, paths, resultListener);
    }

    public int getHideTitleResId() {
        return ((MemoriesAlbum) mSources[0]).getHideTitleResId();
    }

    public void updateEventAlbumInfo(MemoriesConstants.EventAlbumInfo eventAlbumInfo) {
        ((MemoriesAlbum)mSources[0]).updateEventAlbumInfo(eventAlbumInfo);
    }

    @Override
    public boolean isAvailable(Context context) {
        // Availability depends only on the permission check, not on the sources.
        return MemoriesOperations.hasMemoriesPermission(context);
    }

    /**
     * After a multi-delete, the deleted paths are handed to the source album so it can update
     * itself.
     */
    @Override
    public void doMultiDeletePostProcess(ArrayList<Path> paths) {
        ((MemoriesAlbum) mSources[0]).delete(paths);
    }

    public boolean isSupportedHighlight(){
        return ((MemoriesAlbum)mSources[0]).isSupportedHighlight();
    }

    public void updateHighlight() {
        ((MemoriesAlbum)mSources[0]).updateHighlight();
    }

    public void doHidePreProcess() {
        ((MemoriesAlbum)mSources[0]).doHidePreProcess();
    }

    public void doHidePostProcess() {
        ((MemoriesAlbum)mSources[0]).doHidePostProcess();
    }

    @Override
    public void onDrawerSelected() {
        ((MemoriesAlbum)mSources[0]).onDrawerSelected();
    }

    /**
     * Builds the path "/memories/all/<albumId>", for example "/memories/all/12" for id 12. The
     * cast throws if the object found there is not a MemoriesMergeAlbum.
     */
    public static MemoriesMergeAlbum getHighlightSet(DataManager manager,
            int albumId) {
        Path path = Path.fromString("/memories/all/" + albumId);
        return (MemoriesMergeAlbum) manager.getMediaObject(path);
    }

    @Override
    public ArrayList<Path> getSubItemPaths() {
        return new ArrayList<Path>();
    }

    @Override
    public boolean isCheckInvalid() {
        return false;
    }

    @Override
    public int getImageItemCount(boolean includeStacked) {
        return ((MemoriesAlbum) mSources[0]).getImageItemCount(includeStacked);
    }

    public long[] removeDuplicatedIds(long[] itemIds) {
        return ((MemoriesAlbum) mSources[0]).removeDuplicatedIds(itemIds);
    }

    public void updateCountNCoverItem(int count, MediaItem coverItem) {
        ((MemoriesAlbum) mSources[0]).updateCountNCoverItem(count, coverItem);
    }
}
