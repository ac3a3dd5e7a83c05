/*
 * Custom view that draws a circular progress arc from a set start angle, with optional end caps,
 * placed within its bounds by a gravity. The constructor reads colors, progress, stroke width,
 * flags and start angle from styled attributes, then builds the paints. onMeasure derives the
 * radius, the arc rectangle, the cap anchor point and the canvas offset that onDraw uses, so
 * drawing depends on measure having run. setProgress turns any value into a fraction plus an
 * overdraw flag. Colors and progress are saved to and restored from a Bundle.
 */
package com.evtatra.wifi.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.evtatra.wifi.R;
import com.evtatra.wifi.util.FormatUtil;

public class HoloCircularProgressBar extends View {

    private static final String TAG = HoloCircularProgressBar.class.getSimpleName();

    private Paint mBackgroundColorPaint;

    private int mProgressBackgroundColor;

    /**
     * Stroke width in pixels; it stays 10 until the constructor reads the stroke_width attribute
     * (default 18).
     */
    private int mCircleStrokeWidth = 10;

    private int mThumbRadius = 10;

    private final RectF mCircleBounds = new RectF();

    /**
     * Fraction of a full turn the arc sweeps, kept by setProgress; exactly 1.0 means a full
     * circle.
     */
    private float mProgress = 0.3f;

    private Paint mProgressColorPaint;

    private int mProgressColor;

    private Paint mThumbColorPaint = new Paint();

    /**
     * Radius of the arc's centre line, and the cap anchor (mRadius, 0). All three are set in
     * onMeasure, in coordinates centred on the circle.
     */
    private float mRadius, mThumbPosX, mThumbPosY;

    /**
     * Canvas translation that moves the origin to the circle's centre; computed in onMeasure.
     */
    private float mTranslationOffsetX;

    private float mTranslationOffsetY;

    private Paint mMarkerColorPaint;

    private float mMarkerProgress = 0.0F;

    private boolean mIsMarkerEnabled = false;

    /**
     * True during construction, so setProgress skips invalidate.
     */
    private boolean mIsInitializing = true;

    /**
     * Start angle in Canvas degrees (0 at three o'clock, clockwise positive). The attribute's
     * float is truncated to an int.
     */
    private int mStart = 46;

    private static final String INSTANCE_STATE_PROGRESS = "progress";

    private static final String INSTANCE_STATE_MARKER_PROGRESS = "marker_progress";

    private static final String INSTANCE_STATE_PROGRESS_COLOR = "progress_color";

    private static final String INSTANCE_STATE_PROGRESS_BACKGROUND_COLOR = "progress_background_color";

    private static final String INSTANCE_STATE_SAVEDSTATE = "saved_state";

    /**
     * Raw value of the android:gravity attribute, CENTER by default; computeInsets resolves it
     * against the layout direction.
     */
    private final int mGravity;

    private int mHorizontalInset = 0;

    private int mVerticalInset = 0;

    /**
     * Set when setProgress got a value above 1; onDraw then draws the whole circle whatever
     * mProgress holds.
     */
    private boolean mOverrdraw = false;

    private final RectF mSquareRect = new RectF();

    /**
     * Built on first draw and then reused. onMeasure does not reset it, so it keeps the radius and
     * stroke width of that first draw.
     */
    private Path mSquarePath = null;

    private boolean mIsThumbEnabled = true;

    public HoloCircularProgressBar(Context context) {
        this(context, null);
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        // Defaults come from the circularProgressBarStyle theme attribute.
        this(context, attrs, R.attr.circularProgressBarStyle);
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mBackgroundColorPaint = new Paint();

        int defaultProgressColor = Color.CYAN;
        int defaultBackgroundColor = Color.MAGENTA;
        float defaultProgress = 0F;
        float defaultMarkerProgress = 0F;

        // Retrieve styled attributes
        TypedArray a =
        		context.obtainStyledAttributes(attrs,
                        R.styleable.HoloCircularProgressBar,
                        defStyle, 0);
        // The paints built here still use the default stroke width of 10.
        setProgressColor(a.getColor(R.styleable.HoloCircularProgressBar_progress_color,
                defaultProgressColor));
        setProgressBackgroundColor(a.getColor(R.styleable.HoloCircularProgressBar_progress_background_color,
                defaultBackgroundColor));
        setProgress(a.getFloat(R.styleable.HoloCircularProgressBar_progress, defaultProgress));
        setMarkerProgress(a.getFloat(R.styleable.HoloCircularProgressBar_marker_progress,
                defaultMarkerProgress));
        // The width is set only now, after the paints above were built; the update calls below
        // rebuild them with it.
        setWheelSize((int) a.getDimension(R.styleable.HoloCircularProgressBar_stroke_width, 18));
        mIsThumbEnabled =
                a.getBoolean(R.styleable.HoloCircularProgressBar_thumb_visible, true);
        mIsMarkerEnabled =
                a.getBoolean(R.styleable.HoloCircularProgressBar_marker_visible, true);

        mGravity = a.getInt(R.styleable.HoloCircularProgressBar_android_gravity, Gravity.CENTER);
        mStart = (int) a.getFloat(R.styleable.HoloCircularProgressBar_start_angle, 46f);
        a.recycle();

        mThumbRadius = mCircleStrokeWidth * 2;

        // Rebuilds all paints now that the stroke width is final.
        updateBackgroundColor();
        updateMarkerColor();
        updateProgressColor();

        // From here on, setProgress invalidates the view.
        mIsInitializing = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Moves the origin to the circle's centre, to match mCircleBounds, which is centred on (0,
        // 0).
        canvas.translate(mTranslationOffsetX, mTranslationOffsetY);

        // A negative sweep runs the arc counterclockwise from mStart: progress 0.25 gives -90
        // degrees. A negative progress gives a positive, clockwise sweep.
        float progressRotation = -getCurrentRotation();

        // Overdraw replaces the sweep with a full 360 degrees.
        canvas.drawArc(mCircleBounds,
                mStart,
                mOverrdraw ? 360f : progressRotation,
                false,
                mProgressColorPaint);
        if (isThumbEnabled()) {
            if (mSquarePath == null) {
                mSquarePath = new Path();
                // Half the stroke, by integer division: a stroke of 18 gives 9.
                float radio = mCircleStrokeWidth / 2;

                float standard_x = mThumbPosX;
                // Centre of the half circle, one half-stroke before the anchor along the y axis.
                float standard_y = mThumbPosY - radio;

                // The outline follows a half circle in 18-degree steps up to 180, passing the
                // anchor at 90. It then closes with a straight edge one pixel past the anchor, so
                // the shape spans the stroke width.
                mSquarePath.moveTo(standard_x + radio, standard_y);
                for (int i = 18; i <= 180; i += 18) {
                    float x = (float) (standard_x + Math.cos(Math.toRadians(i)) * radio);
                    float y = (float) (standard_y + Math.sin(Math.toRadians(i)) * radio);
                    mSquarePath.lineTo(x, y);
                }
                mSquarePath.lineTo(standard_x - radio, standard_y + radio + 1.0f);
                mSquarePath.lineTo(standard_x + radio, standard_y + radio + 1.0f);
                mSquarePath.close();
            }
            // 画指针尖头
            canvas.save();
            // The cap sits at (mRadius, 0). Turning the canvas by mStart puts it at the arc's start.
            canvas.rotate(mStart);
            canvas.rotate(0f, mThumbPosX, mThumbPosY);

            canvas.drawPath(mSquarePath, mThumbColorPaint);
            canvas.restore();
            // 画指针底部
            canvas.save();
            // Turns to the arc's end, then flips the cap about its own point so it faces the other
            // way.
            canvas.rotate(mStart + progressRotation);
            canvas.rotate(180f, mThumbPosX, mThumbPosY);
            canvas.drawPath(mSquarePath, mThumbColorPaint);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sizes come from the measure specs, falling back to the suggested minimums.
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int min = Math.min(width, height);

        // Width shrinks to the smaller side but height is kept, so a tall view keeps its height
        // and gravity places the circle within it.
        setMeasuredDimension(min, height);
        float halfWidth = min * 0.5f;
        // The centre line sits half a stroke inside the edge so the whole stroke fits: min 300 and
        // stroke 18 give 150 - 9 = 141.
        mRadius = halfWidth - mCircleStrokeWidth / 2;
        mCircleBounds.set(-mRadius, -mRadius, mRadius, mRadius);
        // The anchor lies on the positive x axis at angle 0; onDraw rotates the canvas to move it
        // to each end of the arc.
        mThumbPosX = (float) (mRadius * Math.cos(0));
        mThumbPosY = (float) (mRadius * Math.sin(0));

        // Spare space on each axis: width 300 and height 400 give dx 0 and dy 100.
        computeInsets(width - min, height - min);

        // With centred gravity, the 300 by 400 example puts the centre at (0 + 150, 50 + 150) =
        // (150, 200).
        mTranslationOffsetX = mHorizontalInset + halfWidth;
        mTranslationOffsetY = mVerticalInset + halfWidth;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle is unpacked; any other state goes to the superclass unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Saved progress is never above 1, so overdraw is off after restore: a set value of
            // 1.25 was saved as 0.25.
            setProgress(bundle.getFloat(INSTANCE_STATE_PROGRESS));
            // This also turns the marker on.
            setMarkerProgress(bundle.getFloat(INSTANCE_STATE_MARKER_PROGRESS));
            int fillColor = bundle.getInt(INSTANCE_STATE_PROGRESS_COLOR);
            // Paints are rebuilt only when the color differs.
            if (fillColor != mProgressColor) {
                mProgressColor = fillColor;
                updateProgressColor();
            }
            int backgroundColor = bundle.getInt(INSTANCE_STATE_PROGRESS_BACKGROUND_COLOR);
            if (backgroundColor != mProgressBackgroundColor) {
                mProgressBackgroundColor = backgroundColor;
                updateBackgroundColor();
            }
            // The superclass gets back its own nested state.
            super.onRestoreInstanceState(bundle.getParcelable(INSTANCE_STATE_SAVEDSTATE));

        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(INSTANCE_STATE_SAVEDSTATE, super.onSaveInstanceState());
        bundle.putFloat(INSTANCE_STATE_PROGRESS, mProgress);
        bundle.putFloat(INSTANCE_STATE_MARKER_PROGRESS, mMarkerProgress);
        bundle.putInt(INSTANCE_STATE_PROGRESS_COLOR, mProgressColor);
        bundle.putInt(INSTANCE_STATE_PROGRESS_BACKGROUND_COLOR, mProgressBackgroundColor);
        return bundle;
    }

    @SuppressLint("NewApi")
	private void computeInsets(int dx, int dy) {
        int absoluteGravity = mGravity;
        // Layout direction exists from API 17 on. Before that, the gravity is used as given.
        if (Build.VERSION.SDK_INT >= 17) {

            int layoutDirection = getLayoutDirection();
            absoluteGravity = Gravity.getAbsoluteGravity(mGravity, layoutDirection);
        } else {
            absoluteGravity = mGravity;
        }
        // LEFT places the circle at the left edge and RIGHT shifts it by all of dx. Any other
        // value centres it with dx / 2.
        switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                mHorizontalInset = 0;
                break;
            case Gravity.RIGHT:
                mHorizontalInset = dx;
                break;
            case Gravity.CENTER_HORIZONTAL:
            default:
                mHorizontalInset = dx / 2;
                break;
        }
        // The same scheme applies vertically: TOP gives 0, BOTTOM gives dy, anything else dy / 2.
        switch (absoluteGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                mVerticalInset = 0;
                break;
            case Gravity.BOTTOM:
                mVerticalInset = dy;
                break;
            case Gravity.CENTER_VERTICAL:
            default:
                mVerticalInset = dy / 2;
                break;
        }
    }

    private float getCurrentRotation() {
        // Progress in degrees: 0.5 gives 180.
        return 360 * mProgress;
    }

    private float getMarkerRotation() {
        return 360 * mMarkerProgress;
    }

    private void setWheelSize(int dimension) {
        // Only stores the width; existing paints keep theirs until an update method rebuilds them.
        mCircleStrokeWidth = dimension;
    }

    /** 进度条底色 */
    private void updateBackgroundColor() {
        // Each update builds a new Paint rather than changing the old one, then requests a redraw.
        mBackgroundColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundColorPaint.setColor(mProgressBackgroundColor);
        mBackgroundColorPaint.setStyle(Paint.Style.STROKE);
        mBackgroundColorPaint.setStrokeWidth(mCircleStrokeWidth);
        invalidate();
    }

    private void updateMarkerColor() {
        mMarkerColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Uses the background color at half the stroke width.
        mMarkerColorPaint.setColor(mProgressBackgroundColor);
        mMarkerColorPaint.setStyle(Paint.Style.STROKE);
        mMarkerColorPaint.setStrokeWidth(mCircleStrokeWidth / 2);
        invalidate();
    }

    /** 进度条显示部分 */
    private void updateProgressColor() {
        mProgressColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressColorPaint.setColor(mProgressColor);
        mProgressColorPaint.setStyle(Paint.Style.STROKE);
        mProgressColorPaint.setStrokeWidth(mCircleStrokeWidth);

        // Vertical gradient between two fixed colors, from y = 0 to FormatUtil.dip2px(254) and
        // clamped beyond both ends. onDraw translates first, so it starts at the circle's centre.
        // With a shader set, the paint's color adds only its alpha.
        LinearGradient lg =
                new LinearGradient(0.0F,
                        0.0F,
                        0.0F,
                        FormatUtil.dip2px(254.0F),
                        new int[] {
                                -723724,
                                -1513240
                        },
                        null,
                        Shader.TileMode.CLAMP);
        mProgressColorPaint.setShader(lg);

        // The cap paint is rebuilt here too, so a change of progress color replaces it. Its red is
        // overridden by the same gradient, all but the alpha.
        mThumbColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThumbColorPaint.setColor(Color.RED);
        mThumbColorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        LinearGradient lgThumb =
                new LinearGradient(0.0F,
                        0.0F,
                        0.0F,
                        FormatUtil.dip2px(254.0F),
                        new int[] {
                                -723724,
                                -1513240
                        },
                        null,
                        Shader.TileMode.CLAMP);
        mThumbColorPaint.setShader(lgThumb);

        invalidate();
    }

    /** 进度条下小圆圈 */
    public boolean isThumbEnabled() {
        return mIsThumbEnabled;
    }

    public float getMarkerProgress() {
        return mMarkerProgress;
    }

    public float getProgress() {
        return mProgress;
    }

    public int getProgressColor() {
        return mProgressColor;
    }

    public boolean isMarkerEnabled() {
        return this.mIsMarkerEnabled;
    }

    public void setMarkerEnabled(boolean enabled) {
        mIsMarkerEnabled = enabled;
    }

    public void setMarkerProgress(float progress) {
        // Any marker progress turns the marker on; no redraw is requested.
        this.mIsMarkerEnabled = true;
        mMarkerProgress = progress;
    }

    public void setProgress(float progress) {
        // Exactly 1 is kept as a full sweep. Above 1 only the fraction is kept and overdraw is
        // set: 1.25 gives 0.25 with a full circle drawn. Below 1, % 1 keeps the sign, so values
        // between -1 and 1 pass unchanged and -1.5 gives -0.5.
        if (progress == 1) {
            mOverrdraw = false;
            mProgress = 1.0F;
        } else if (progress >= 1) {
            mOverrdraw = true;
            mProgress = (progress % 1.f);
        } else {
            mOverrdraw = false;
            mProgress = (progress % 1.f);
        }

        if (!mIsInitializing) {
            invalidate();
        }
    }

    public void setProgressBackgroundColor(int color) {
        mProgressBackgroundColor = color;
        // The marker and background paints both take this color.
        updateMarkerColor();
        updateBackgroundColor();
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
        updateProgressColor();
    }

    public void setThumbEnabled(boolean enabled) {
        // Takes effect on the next draw; no redraw is requested.
        mIsThumbEnabled = enabled;
    }

}
