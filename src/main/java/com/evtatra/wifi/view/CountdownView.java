/*
 * Shows remaining time as hours, minutes and seconds with their unit labels, painted directly on
 * the canvas in one line. start runs its own CountDownTimer whose ticks convert milliseconds into
 * the three fields through setText(long), and setTime stores them and requests a redraw. onDraw
 * measures each piece with its paint and lays them left to right. When the timer finishes, the
 * optional onEndListener is called.
 */
package com.evtatra.wifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evtatra.wifi.util.FormatUtil;

/**
 * 剩余时间展示View
 */
public class CountdownView extends TextView {

    public static String TAG = "CountDown";

    /**
     * Last values passed to setTime, formatted with FormatUtil.TIME_FORMAT at draw time.
     */
    private int mHour;
    private int mMinute;
    private int mSecond;

    protected Paint mPaintTime;
    protected Paint mPaintUnit;

    private onEndListener mListener;

    private CountDownTimer mTimer;

    //颜色定义
    public static final int TEXT_TIME_COLOR = 0xFFFCA000;
    public static final int TEXT_UNIT_COLOR = 0xFF9FA0A0;
    public static final int TEXT_TIME_SIZE = FormatUtil.dip2px(14);
    public static final int TEXT_UNIT_SIZE = FormatUtil.dip2px(14);

    public CountdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountdownView(Context context) {
        super(context);
        init();
    }

    /**
     * Numbers and units share a size but differ in colour.
     */
    private void init() {

        mPaintTime = new Paint();
        mPaintTime.setTextSize(TEXT_TIME_SIZE);
        mPaintTime.setColor(TEXT_TIME_COLOR);

        mPaintUnit = new Paint();
        mPaintUnit.setTextSize(TEXT_UNIT_SIZE);
        mPaintUnit.setColor(TEXT_UNIT_COLOR);

    }

    /**
     * super.onDraw is not called, so TextView's own text is never painted; each piece's x is the
     * sum of the widths of the pieces before it, all on one baseline.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        int paddingLeft = 0;

        int width1 = getStringWidth(mPaintTime, FormatUtil.TIME_FORMAT.format(mHour));
        int width2 = getStringWidth(mPaintUnit, "时");
        int width3 = getStringWidth(mPaintTime, FormatUtil.TIME_FORMAT.format(mMinute));
        int width4 = getStringWidth(mPaintUnit, "分");
        int width5 = getStringWidth(mPaintTime, FormatUtil.TIME_FORMAT.format(mSecond));
        int width6 = getStringWidth(mPaintUnit, "秒");

        int height1 = getStringHeight(mPaintUnit);

        float standard_x = paddingLeft;
        // Places the baseline the font's full height plus two pixels, minus its bottom, below the
        // top edge.
        float standard_y = getFontHeight(mPaintUnit) - mPaintUnit.getFontMetrics().bottom;

        // 10小时
        canvas.drawText(FormatUtil.TIME_FORMAT.format(mHour), standard_x, standard_y, mPaintTime);

        // 时：
        canvas.drawText("时", standard_x + width1, standard_y, mPaintUnit);

        // 30分
        canvas.drawText(FormatUtil.TIME_FORMAT.format(mMinute), standard_x + width1 + width2, standard_y, mPaintTime);

        // 分
        canvas.drawText("分", standard_x + width1 + width2 + width3, standard_y, mPaintUnit);

        // 30秒
        canvas.drawText(FormatUtil.TIME_FORMAT.format(mSecond), standard_x + width1 + width2 + width3 + width4, standard_y, mPaintTime);

        // 秒
        canvas.drawText("秒", standard_x + width1 + width2 + width3 + width4 + width5, standard_y, mPaintUnit);
    }

    /**
     * Does no range checks; values are shown as formatted.
     */
    public void setTime(int hour, int minute, int second) {
        mHour = hour;
        mMinute = minute;
        mSecond = second;
        invalidate();
    }

    private int getStringWidth(Paint paint, String str) {
        return (int) paint.measureText(str);
    }

    private int getStringHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * Uses top rather than ascent and adds two pixels, so it is a little taller than
     * getStringHeight.
     */
    public static int getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    /**
     * Any earlier timer is cancelled first, and the full duration is shown at once before the
     * first tick.
     */
    public void start(final long millisInFuture, long countDownInterval) {

        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onFinish() {
                // Only notifies the listener; the fields keep the values from the last tick.
                if (mListener != null) {
                    mListener.onEnd();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                setText(millisUntilFinished);
            }
        };
        setText(millisInFuture);
        mTimer.start();
    }

    /**
     * A private overload taking milliseconds, separate from TextView's setText; for example,
     * 3,725,000 ms becomes 1, 2 and 5.
     */
    private void setText(long time) {
        long hour = (time / DateUtils.HOUR_IN_MILLIS);
        long minute = ((time - hour * (DateUtils.HOUR_IN_MILLIS)) / DateUtils.MINUTE_IN_MILLIS);
        long second = ((time - hour * (DateUtils.HOUR_IN_MILLIS) - (minute * DateUtils.MINUTE_IN_MILLIS)) / DateUtils.SECOND_IN_MILLIS);
        setTime((int) hour, (int) minute, (int) second);
    }

    public void setEndListener(onEndListener listener) {
        this.mListener = listener;
    }

    public void cancel() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Implemented by callers of setEndListener here and in CountView, and called from the timers'
     * onFinish.
     */
    public interface onEndListener {
        void onEnd();
    }
}
