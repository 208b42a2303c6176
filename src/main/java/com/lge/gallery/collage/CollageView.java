package com.lge.gallery.collage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lge.gallery.R;
import com.lge.gallery.data.MediaItem;

import java.util.ArrayList;

/**
 * A collage of 2 to 9 photos in the layout chosen in the layout bar: the cells fill rows of equal
 * height, the last row holding what is left, and each photo is cropped to fill its cell. A tap
 * on a cell picks another photo for it; the activity then replaces the photo of that cell. The
 * collage can be drawn into a bitmap to be saved.
 */
public class CollageView extends View {
    /** Layout chosen for each photo count, starting at two photos. */
    private static final int[] COLLAGE_LAYOUT_IDS = {
            R.id.collage_layout_2_1, R.id.collage_layout_3_1, R.id.collage_layout_4_1,
            R.id.collage_layout_5_1, R.id.collage_layout_6_1, R.id.collage_layout_7_1,
            R.id.collage_layout_8_1, R.id.collage_layout_9_1
    };
    private static final int MIN_COUNT = 2;
    private static final int NO_CELL = -1;
    private static final int GAP_DP = 4;
    private static final int SAVE_SIZE = 1600;
    private static final int PRESSED_COLOR = 0x55000000;

    private final ArrayList<MediaItem> mItems = new ArrayList<MediaItem>();
    private final ArrayList<Bitmap> mBitmaps = new ArrayList<Bitmap>();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int mGap;
    private int mCellCount;
    private int mReplaceViewId = NO_CELL;
    private int mPressedCell = NO_CELL;
    private boolean mIsActive;

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGap = Math.round(GAP_DP * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Shows the layout of the given layout id; an id of no layout keeps one cell per photo.
     */
    public void setLayoutById(int id) {
        mCellCount = mBitmaps.size();
        for (int i = 0; i < COLLAGE_LAYOUT_IDS.length; i++) {
            if (COLLAGE_LAYOUT_IDS[i] == id) {
                mCellCount = i + MIN_COUNT;
                break;
            }
        }
        invalidate();
    }

    /**
     * Adds the next photo of the collage.
     */
    public void setImageBitmap(MediaItem item, Bitmap bitmap) {
        mItems.add(item);
        mBitmaps.add(bitmap);
        invalidate();
    }

    public int getImageCount() {
        return mBitmaps.size();
    }

    public int getItemCount() {
        return mItems.size();
    }

    public ArrayList<MediaItem> getItemList() {
        return mItems;
    }

    /**
     * The first photo, whose format the saved collage takes.
     */
    public MediaItem getDefaultImageItem() {
        return mItems.isEmpty() ? null : mItems.get(0);
    }

    public int getReplaceViewId() {
        return mReplaceViewId;
    }

    public void setReplaceViewId(int id) {
        mReplaceViewId = id;
    }

    /**
     * Puts item in the cell being replaced.
     */
    public void setMediaItemList(MediaItem item) {
        if (isReplaceable()) {
            mItems.set(mReplaceViewId, item);
        }
    }

    /**
     * Puts bitmap in the cell being replaced, freeing the old one.
     */
    public void replaceImageBitmap(Bitmap bitmap) {
        if (!isReplaceable()) return;
        Bitmap old = mBitmaps.set(mReplaceViewId, bitmap);
        if (old != null && old != bitmap) {
            old.recycle();
        }
        invalidate();
    }

    private boolean isReplaceable() {
        return mReplaceViewId >= 0 && mReplaceViewId < mBitmaps.size()
                && mReplaceViewId < mItems.size();
    }

    public void clearData() {
        for (Bitmap bitmap : mBitmaps) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        mBitmaps.clear();
        mItems.clear();
        mCellCount = 0;
        mPressedCell = NO_CELL;
        invalidate();
    }

    /**
     * Touches are taken only while resumed.
     */
    public void resume() {
        mIsActive = true;
        invalidate();
    }

    public void pause() {
        mIsActive = false;
        mPressedCell = NO_CELL;
    }

    /**
     * The collage drawn into a new bitmap whose longer side is SAVE_SIZE, in the shape of the
     * view.
     */
    public Bitmap getSaveCollageImage() {
        int width = Math.max(1, getWidth());
        int height = Math.max(1, getHeight());
        float scale = (float) SAVE_SIZE / Math.max(width, height);
        Bitmap output = Bitmap.createBitmap(Math.round(width * scale),
                Math.round(height * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawColor(Color.WHITE);
        drawCells(canvas, output.getWidth(), output.getHeight(), Math.round(mGap * scale));
        return output;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawCells(canvas, getWidth(), getHeight(), mGap);
        if (mPressedCell != NO_CELL) {
            mPaint.setColor(PRESSED_COLOR);
            canvas.drawRect(getCellRect(mPressedCell, getWidth(), getHeight(), mGap), mPaint);
        }
    }

    private int getShownCount() {
        return Math.min(mCellCount, mBitmaps.size());
    }

    private void drawCells(Canvas canvas, int width, int height, int gap) {
        int count = getShownCount();
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = mBitmaps.get(i);
            if (bitmap == null || bitmap.isRecycled()) continue;
            Rect cell = getCellRect(i, width, height, gap);
            canvas.drawBitmap(bitmap, getCropRect(bitmap, cell), cell, mPaint);
        }
    }

    /**
     * The centre part of bitmap with the ratio of cell.
     */
    private static Rect getCropRect(Bitmap bitmap, Rect cell) {
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        float cellRatio = (float) cell.width() / Math.max(1, cell.height());
        if ((float) bw / bh > cellRatio) {
            int w = Math.round(bh * cellRatio);
            return new Rect((bw - w) / 2, 0, (bw + w) / 2, bh);
        }
        int h = Math.round(bw / cellRatio);
        return new Rect(0, (bh - h) / 2, bw, (bh + h) / 2);
    }

    /**
     * Cells fill rows of equal height, as many columns per row as the square root of the count
     * rounded up; the last row shares the width among the cells left. For example 5 photos give
     * two rows of 3 and 2 cells.
     */
    private Rect getCellRect(int index, int width, int height, int gap) {
        int count = getShownCount();
        int columns = (int) Math.ceil(Math.sqrt(count));
        int rows = (count + columns - 1) / columns;
        int row = index / columns;
        int inRow = (row == rows - 1) ? count - row * columns : columns;
        int col = index - row * columns;
        RectF cell = new RectF(
                gap + (float) (width - gap) * col / inRow,
                gap + (float) (height - gap) * row / rows,
                (float) (width - gap) * (col + 1) / inRow,
                (float) (height - gap) * (row + 1) / rows);
        Rect result = new Rect();
        cell.round(result);
        return result;
    }

    private int getCellAt(float x, float y) {
        for (int i = 0, n = getShownCount(); i < n; i++) {
            if (getCellRect(i, getWidth(), getHeight(), mGap).contains((int) x, (int) y)) {
                return i;
            }
        }
        return NO_CELL;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsActive) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPressedCell = getCellAt(event.getX(), event.getY());
                invalidate();
                return mPressedCell != NO_CELL;
            case MotionEvent.ACTION_UP:
                int cell = getCellAt(event.getX(), event.getY());
                if (cell != NO_CELL && cell == mPressedCell) {
                    pickReplacement(cell);
                }
                mPressedCell = NO_CELL;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                mPressedCell = NO_CELL;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /**
     * Opens the image picker; its result comes back to the activity, which replaces the photo of
     * the cell.
     */
    private void pickReplacement(int cell) {
        mReplaceViewId = cell;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        Context context = getContext();
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 0);
        }
    }
}
