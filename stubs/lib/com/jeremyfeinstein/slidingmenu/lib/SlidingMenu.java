// Stand-in for the sliding menu library, which no registry here serves: a small working
// replacement written from this app's calls. It slides the content right, with no animation, to
// show a menu that lies behind it on the left.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends ViewGroup {

    private static final String TAG = "SlidingMenu";

    public static final int LEFT = 0;
    public static final int TOUCHMODE_NONE = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_CONTENT = 1;

    /** Holds the activity's own views; drawn over the menu and moved by translationX. */
    private final FrameLayout mContent;
    private View mMenu;

    private int mTouchMode = TOUCHMODE_FULLSCREEN;
    private int mShadowWidth;
    private Drawable mShadow;
    private float mFadeDegree;
    private final Paint mFadePaint = new Paint();

    /** Whether the menu width is the own width less mBehindOffset, or the fixed mBehindWidth. */
    private boolean mUseBehindOffset;
    private int mBehindOffset;
    private int mBehindWidth;

    private boolean mMenuShowing;
    /** How far the content is moved right, 0 (closed) to the menu width (open). */
    private float mOffset;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean mDownOnContentStrip;
    private boolean mDownCanScrollLeft;
    private boolean mMovedBeyondSlop;
    private boolean mDragging;

    public SlidingMenu(Activity activity) {
        super(activity);
        mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        mContent = new FrameLayout(activity);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Only a left menu is taken here, and any other mode throws; the library also accepts a menu
     * on the right and one on each side.
     */
    public void setMode(int mode) {
        if (mode != LEFT) {
            throw new IllegalArgumentException("Only LEFT is supported, not " + mode);
        }
    }

    /**
     * Only TOUCHMODE_FULLSCREEN lets a drag start here, and any other value turns dragging off;
     * the library also has a margin mode, which starts a drag only from the screen edge.
     */
    public void setTouchModeAbove(int touchMode) {
        mTouchMode = touchMode;
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    @SuppressWarnings("deprecation")
    public void setShadowDrawable(int resId) {
        mShadow = getResources().getDrawable(resId);
        invalidate();
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        mUseBehindOffset = true;
        onMenuWidthChanged();
    }

    public void setBehindWidth(int width) {
        mBehindWidth = width;
        mUseBehindOffset = false;
        onMenuWidthChanged();
    }

    public void setFadeDegree(float fadeDegree) {
        mFadeDegree = fadeDegree;
        invalidate();
    }

    /** Moves the views under android.R.id.content into the content layer and takes their place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // The library can also slide the whole window, decor included; this stub takes only the
        // content style and throws on anything else.
        if (slideStyle != SLIDING_CONTENT) {
            throw new IllegalArgumentException("Only SLIDING_CONTENT is supported, not " + slideStyle);
        }
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        List<View> children = new ArrayList<View>();
        for (int i = 0; i < contentParent.getChildCount(); i++) {
            children.add(contentParent.getChildAt(i));
        }
        contentParent.removeAllViews();
        for (View child : children) {
            mContent.addView(child, child.getLayoutParams());
        }
        contentParent.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Puts the menu behind the content, on the left. */
    public void setMenu(View menu) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = menu;
        addView(mMenu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applyOffset(mMenuShowing ? getMenuWidth() : 0);
    }

    /**
     * The library's showMenu and showContent animate the slide by default; here they set the end
     * position at once.
     */
    public void showMenu() {
        Log.d(TAG, "showMenu");
        mMenuShowing = true;
        applyOffset(getMenuWidth());
    }

    public void showContent() {
        Log.d(TAG, "showContent");
        mMenuShowing = false;
        applyOffset(0);
    }

    private void onMenuWidthChanged() {
        requestLayout();
        if (mMenuShowing) {
            applyOffset(getMenuWidth());
        }
    }

    private int getMenuWidth() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return computeMenuWidth(width);
    }

    private int computeMenuWidth(int width) {
        return Math.max(0, mUseBehindOffset ? width - mBehindOffset : mBehindWidth);
    }

    /** Moves the content right by offset; the menu takes touches only while it is uncovered. */
    private void applyOffset(float offset) {
        mOffset = offset;
        mContent.setTranslationX(offset);
        if (mMenu != null) {
            mMenu.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        if (mMenu != null) {
            mMenu.measure(MeasureSpec.makeMeasureSpec(computeMenuWidth(width), MeasureSpec.EXACTLY),
                    heightSpec);
        }
        mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mMenu != null) {
            mMenu.layout(0, 0, mMenu.getMeasuredWidth(), mMenu.getMeasuredHeight());
        }
        mContent.layout(0, 0, mContent.getMeasuredWidth(), mContent.getMeasuredHeight());
        if (!mDragging) {
            // The menu width may have changed with the size.
            applyOffset(mMenuShowing ? computeMenuWidth(r - l) : 0);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child == mContent && mShadow != null && mShadowWidth > 0 && mOffset > 0) {
            int left = (int) mOffset;
            mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
            mShadow.draw(canvas);
        }
        boolean more = super.drawChild(canvas, child, drawingTime);
        if (child == mMenu && mFadeDegree > 0) {
            int menuWidth = computeMenuWidth(getWidth());
            float openFraction = menuWidth > 0 ? Math.min(1f, mOffset / menuWidth) : 1f;
            int alpha = (int) (255 * mFadeDegree * (1f - openFraction));
            if (alpha > 0) {
                mFadePaint.setColor(alpha << 24);
                canvas.drawRect(0, 0, mMenu.getWidth(), mMenu.getHeight(), mFadePaint);
            }
        }
        return more;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                // While the menu shows, the visible strip of content is ours: a tap closes it.
                return mDownOnContentStrip;
            case MotionEvent.ACTION_MOVE:
                return startDragIfHorizontal(ev);
            default:
                return mDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                // Nothing below took the touch; keep it if it may become a drag or a closing tap.
                return mDownOnContentStrip || (!mMenuShowing && mTouchMode == TOUCHMODE_FULLSCREEN);
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    dragTo(ev.getX());
                } else {
                    startDragIfHorizontal(ev);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean tap = ev.getActionMasked() == MotionEvent.ACTION_UP && !mMovedBeyondSlop;
                // Only the position decides where a drag settles here; the library also weighs the
                // finger's speed, so a short quick fling that moves it there does nothing here.
                if (mDragging) {
                    dragTo(ev.getX());
                    mDragging = false;
                    // Settle by position: open if at least half the menu is uncovered.
                    if (mOffset * 2 >= getMenuWidth()) {
                        showMenu();
                    } else {
                        showContent();
                    }
                } else if (mDownOnContentStrip && tap) {
                    showContent();
                }
                mDownOnContentStrip = false;
                return true;
            default:
                return true;
        }
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mLastX = mDownX;
        mMovedBeyondSlop = false;
        mDragging = false;
        mDownOnContentStrip = mMenuShowing && mDownX >= mOffset;
        mDownCanScrollLeft = !mMenuShowing
                && canScrollLeft(mContent, (int) (mDownX - mOffset), (int) mDownY);
    }

    /** Starts a drag in TOUCHMODE_FULLSCREEN once the touch moves clearly sideways on the content. */
    private boolean startDragIfHorizontal(MotionEvent ev) {
        if (mDragging) {
            return true;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
            mMovedBeyondSlop = true;
        }
        if (mTouchMode != TOUCHMODE_FULLSCREEN || Math.abs(dx) <= mTouchSlop
                || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        // Closed: open by a rightward drag that nothing under the finger would scroll instead.
        // Open: the drag must have begun on the visible strip of content.
        boolean start = mMenuShowing ? mDownOnContentStrip : dx > 0 && !mDownCanScrollLeft;
        if (start) {
            // The content follows the finger from where it went down.
            mDragging = true;
            mLastX = mDownX;
            dragTo(ev.getX());
        }
        return start;
    }

    private void dragTo(float x) {
        float offset = mOffset + x - mLastX;
        mLastX = x;
        applyOffset(Math.max(0, Math.min(getMenuWidth(), offset)));
    }

    /** Whether v, or a descendant under the point (in v's coordinates), can scroll to the left. */
    private static boolean canScrollLeft(View v, int x, int y) {
        if (v.canScrollHorizontally(-1)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int sx = x + v.getScrollX();
            int sy = y + v.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE
                        && sx >= child.getLeft() && sx < child.getRight()
                        && sy >= child.getTop() && sy < child.getBottom()
                        && canScrollLeft(child, sx - child.getLeft(), sy - child.getTop())) {
                    return true;
                }
            }
        }
        return false;
    }
}
