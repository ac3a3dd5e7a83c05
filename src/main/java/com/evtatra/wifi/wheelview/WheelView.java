/*
 * Draws the adapter's items as rows centred on mCurrentItem and shifts them by mScrollOffset while
 * a finger drags. On release, the drag becomes a move of whole rows. onTouchEvent records the
 * drag, limited by limitOffset, and onDraw paints the rows around it. settle turns the offset into
 * a setCurrentItem call, which wraps or clamps the index and tells the listeners. onMeasure asks
 * for five rows at the preferred height plus the width of the widest item, while drawing divides
 * the actual height into five rows. Until setAdapter is called the item count is zero, nothing is
 * drawn and touches go to View.
 */
package com.evtatra.wifi.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Vertical wheel that shows the current item in the middle row, its neighbours above and below,
 * and is turned by dragging it up or down.
 */
public class WheelView extends View {

    public static final String TAG = "WheelView";

    /** Text size (px) of the items other than the current one. */
    public static int TEXT_SIZE = 30;

    /** Text colour of the items other than the current one. */
    public static int ITEMS_TEXT_COLOR = Color.GRAY;

    /** Text size (px) of the current item. */
    public static int VALUE_TEXT_SIZE = 30;

    /** Text colour of the current item. */
    public static int VALUE_TEXT_COLOR = Color.BLACK;

    /**
     * Gap (px) between a row's top edge and its text, one fifth of the larger text size; a row is
     * the text plus this gap above and below. Recomputed when a wheel is created.
     */
    public static int ITEM_OFFSET = TEXT_SIZE / 5;

    /** Rows shown at once; the middle one holds the current item. */
    private static final int sVisibleItems = 5;

    /** Horizontal space (dp) on each side of the widest item. */
    private static final int sTextPaddingDp = 8;

    /**
     * Listeners are called in the order they were added; a listener added twice is called twice.
     */
    private final List<OnWheelChangedListener> mChangingListeners =
            new ArrayList<OnWheelChangedListener>();

    private final TextPaint mItemPaint;

    private final TextPaint mValuePaint;

    /**
     * Used only for the preferred row height; after layout, rows take their height from the view.
     */
    private final int mItemOffset;

    /**
     * Pixels, from 8 dp: 16 px at density 2.0, and 21 px at density 2.625 after truncation.
     */
    private final int mTextPadding;

    /**
     * A move must go beyond this many pixels to count as a drag. Smaller moves still shift the
     * content, but do not stop the parent from intercepting.
     */
    private final int mTouchSlop;

    private WheelAdapter mAdapter;

    /**
     * False by default, so the wheel stops at its first and last item.
     */
    private boolean mCyclic;

    /**
     * Index of the item drawn in the middle row; it starts at 0.
     */
    private int mCurrentItem;

    // Pixels the content is dragged by; negative when it is dragged up.
    private float mScrollOffset;

    /**
     * Moves are measured from this point, so the offset is the whole drag since the touch began.
     */
    private float mDownY;

    /**
     * Once set, it stays set until the finger lifts, and the parent is asked not to intercept for
     * the rest of the gesture.
     */
    private boolean mDragging;

    public WheelView(Context context) {
        super(context);
        // The static text settings are read once, so a wheel keeps the look it was created with.
        int textSize = Math.max(1, TEXT_SIZE);
        int valueTextSize = Math.max(1, VALUE_TEXT_SIZE);
        // The value is written back to the static, so ITEM_OFFSET always shows the gap of the most
        // recently created wheel.
        ITEM_OFFSET = Math.max(textSize, valueTextSize) / 5;
        mItemOffset = ITEM_OFFSET;

        mItemPaint = newPaint(textSize, ITEMS_TEXT_COLOR);
        mValuePaint = newPaint(valueTextSize, VALUE_TEXT_COLOR);

        // The cast truncates, so 8 dp at density 1.5 gives 12 px.
        mTextPadding = (int) (sTextPaddingDp * context.getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private static TextPaint newPaint(int size, int color) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size);
        paint.setColor(color);
        // Centre alignment makes drawText's x the middle of the text, which is why onDraw passes
        // centerX.
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        // Layout is requested because the measured width depends on the adapter's longest item.
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        // Only a redraw is needed, since the size does not depend on cyclic mode.
        mCyclic = cyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    /**
     * Makes index the current item, wrapping it when cyclic and clamping it otherwise, and tells
     * the changing listeners when the item really changes.
     */
    public void setCurrentItem(int index) {
        // With no adapter or no items, the call is ignored; wrap would otherwise divide by zero.
        if (getItemsCount() == 0) {
            return;
        }
        // With 12 items, cyclic: -1 becomes 11 and 13 becomes 1. Non-cyclic: -1 becomes 0 and 13
        // becomes 11.
        int newItem = mCyclic ? wrap(index) : clamp(index);
        // Listeners hear only real changes; setting the same index only redraws.
        if (newItem != mCurrentItem) {
            int oldItem = mCurrentItem;
            mCurrentItem = newItem;
            for (OnWheelChangedListener listener : mChangingListeners) {
                // Listeners run synchronously, after mCurrentItem already holds the new index.
                // When a drag settles, they run inside settle.
                listener.onChanged(this, oldItem, newItem);
            }
        }
        invalidate();
    }

    private int getItemsCount() {
        return mAdapter != null ? mAdapter.getItemsCount() : 0;
    }

    private int wrap(int index) {
        int count = getItemsCount();
        // Java's % keeps the sign of the dividend, so the count is added before a second %. For
        // example, (-1 % 12 + 12) % 12 is 11.
        return ((index % count) + count) % count;
    }

    private int clamp(int index) {
        // With 12 items, index 20 becomes 11 and -3 becomes 0.
        return Math.max(0, Math.min(index, getItemsCount() - 1));
    }

    // Row height before layout: the larger text plus ITEM_OFFSET above and below.
    private int getPreferredRowHeight() {
        // A 30 px item text and a 36 px value text with a gap of 7 give a row of 36 + 14 = 50.
        int textHeight = (int) Math.ceil(Math.max(mItemPaint.getTextSize(), mValuePaint.getTextSize()));
        return Math.max(1, textHeight + 2 * mItemOffset);
    }

    // Row height once laid out: the content height split into the visible rows.
    private int getRowHeight() {
        // A height of 260 with 5 px padding top and bottom gives 250 / 5 = 50. Before layout the
        // height is 0, so the preferred height is used.
        int rowHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / sVisibleItems;
        return rowHeight > 0 ? rowHeight : getPreferredRowHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The widest item: a run of digits as long as the adapter's longest item.
        char[] sample = new char[mAdapter != null ? mAdapter.getMaximumLength() : 0];
        // With no adapter the sample is empty, and the width is just the padding.
        Arrays.fill(sample, '0');
        float textWidth = Math.max(mItemPaint.measureText(sample, 0, sample.length),
                mValuePaint.measureText(sample, 0, sample.length));
        // resolveSize returns the exact size for an EXACTLY spec and caps the desired size at the
        // limit for AT_MOST.
        int width = (int) Math.ceil(textWidth) + 2 * mTextPadding
                + getPaddingLeft() + getPaddingRight();
        // Five rows of 50 px plus the vertical padding.
        int height = sVisibleItems * getPreferredRowHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int rowHeight = getRowHeight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // With 250 px of content and 50 px rows, the middle row starts 100 px below the top
        // padding, leaving two rows above it and two below.
        float middleTop = getPaddingTop() + (contentHeight - rowHeight) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        // The row nearest the middle while dragging; it is drawn as the value.
        int middle = Math.round(-mScrollOffset / rowHeight);
        // middle rounds the drag to rows: an offset of -60 with 50 px rows gives round(1.2) = 1,
        // so while the finger drags up the next item is already drawn in the value style. reach is
        // 3, so seven rows are drawn, and a row sliding in at either edge is painted before it
        // becomes visible.
        int reach = sVisibleItems / 2 + 1;

        canvas.save();
        // The clip keeps rows that are partly scrolled out from drawing into the padding.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        for (int row = middle - reach; row <= middle + reach; row++) {
            // Rows are counted from the current item. In non-cyclic mode, rows before the first
            // item or after the last are left blank.
            int index = mCurrentItem + row;
            if (mCyclic) {
                // With fewer items than rows drawn, the same item appears in several rows; 3 items
                // fill all 7 rows.
                index = wrap(index);
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = mAdapter.getItem(index);
            if (text == null) {
                continue;
            }
            TextPaint paint = row == middle ? mValuePaint : mItemPaint;
            // The offset moves every row together. The baseline below subtracts (ascent + descent)
            // / 2, and since ascent is negative, this puts the middle of the glyphs at the middle
            // of the row.
            float top = middleTop + row * rowHeight + mScrollOffset;
            // Centre the text vertically in its row.
            float baseline = top + rowHeight / 2f - (paint.ascent() + paint.descent()) / 2f;
            canvas.drawText(text, centerX, baseline, paint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel leaves the touch to View's own handling.
        if (!isEnabled() || getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                // Each gesture starts from a zero offset, because settle cleared the offset when
                // the last gesture ended.
                mScrollOffset = 0;
                mDragging = false;
                // Returning true on ACTION_DOWN is what brings the rest of the gesture to this
                // view.
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = event.getY() - mDownY;
                // The slop is checked against the total distance from the touch-down point, not
                // against each step.
                if (!mDragging && Math.abs(dy) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // Keep the enclosing ViewPager from taking over a vertical drag.
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                // The offset follows the finger from the first move, even before the slop is
                // passed.
                mScrollOffset = limitOffset(dy);
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // A cancelled gesture is committed in the same way as a release.
                settle();
                return true;
            default:
                return true;
        }
    }

    // A non-cyclic wheel cannot be dragged past its first or last item.
    private float limitOffset(float offset) {
        if (mCyclic) {
            return offset;
        }
        int rowHeight = getRowHeight();
        // At item 2 with 50 px rows, the content can move down by 100 px, back to item 0. With 12
        // items it can move up by 9 × 50 = 450 px, to item 11.
        float maxDown = mCurrentItem * rowHeight;
        float maxUp = -(getItemsCount() - 1 - mCurrentItem) * rowHeight;
        return Math.max(maxUp, Math.min(offset, maxDown));
    }

    // Rounds the drag to whole rows: content dragged up by N rows moves N items on.
    private void settle() {
        // Math.round rounds halves up. With 50 px rows, -70 gives 1 and -80 gives 2, while -25
        // gives round(0.5) = 1 but +25 gives round(-0.5) = 0.
        int rows = Math.round(-mScrollOffset / getRowHeight());
        // The offset is cleared before setCurrentItem, so listeners and the redraw see the wheel
        // at rest.
        mScrollOffset = 0;
        if (rows != 0) {
            setCurrentItem(mCurrentItem + rows);
        }
        invalidate();
    }
}
