/*
 * Draws a countdown as six digit bitmaps with the unit labels 时, 分 and 秒, centred in the view,
 * with one pair of digits enlarged according to mStrengTip. The static block loads three shared
 * sets of ten digit bitmaps once per class load, and init derives every size used for layout from
 * them. setTime splits hours, minutes and seconds into tens and ones digits, stores the emphasis
 * mode, and calls invalidate; onDraw then picks big, small or red bitmaps by mode. Repeated
 * identical setTime calls are dropped, so callers may push the same value on every tick without
 * extra redraws.
 */
package com.evtatra.wifi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evtatra.wifi.common.WiFiApp;
import com.evtatra.wifi.util.BitmapHelper;
import com.evtatra.wifi.util.FormatUtil;

/**
 * Function: 秒表
 */
public class CountDown extends View {

    public static String TAG = "CountDown";

    //强弱提示
    public static final int STRENG_HOUR = 1; //超过一个小时
    public static final int STRENG_MINUTE = 1 << 4; //超过一分钟
    public static final int STRENG_SECOND = 1 << 8; //不足一分钟
    public static final int STRENG_NO = 1 << 12; //无效 

    /**
     * The four emphasis values are distinct bit flags, but onDraw only compares them for equality,
     * so any value other than the first three draws nothing.
     */
    public int mStrengTip = STRENG_NO;

    protected Paint mPaintUnitStreng;
    protected Paint mPaintUnitWeak;

    /**
     * Shared by every instance and indexed by digit value, so each stored digit must be 0 to 9.
     */
    private static Bitmap sSmallRes[] = new Bitmap[10];
    private static Bitmap sBigRes[] = new Bitmap[10];
    private static Bitmap sRedRes[] = new Bitmap[10];

    //统一尺寸
    private int mSmallWid;
    /**
     * Each bitmap set is scaled to one target size, so init reads these sizes from digit 0 alone.
     */
    private int mSmallHeg;
    private int mBigWid;
    private int mBigHeg;
    private int mUnitWid;
    private int mUnitHeg;

    /**
     * Tens and ones digits set by setTime and used directly as array indices in onDraw.
     */
    private int mHour1;
    private int mHour2;
    private int mMinute1;
    private int mMinute2;
    private int mSecond1;
    private int mSecond2;

    /**
     * Key of the last accepted setTime call, in the form mode:hour:minute:second.
     */
    private String old = "";

    /**
     * Left edge of the whole row and the shared bottom line of all digits, recomputed on each draw
     * from the current view size.
     */
    private int mStandard_x;
    private int mStandard_y;

    static {
        // small
        float width = FormatUtil.dip2px(21.5f);
        // Runs once when the class is first initialised, so WiFiApp.getCtx() must already return a
        // context then; the drawables are looked up by the names small0 to small9, big0 to big9
        // and red0 to red9.
        float height = FormatUtil.dip2px(35);
        for (int i = 0; i < sSmallRes.length; i++) {
            sSmallRes[i] = BitmapHelper.scale(BitmapFactory.decodeResource(WiFiApp.getCtx().getResources(),FormatUtil.getDrawIdByName("small" + i)), width, height);
        }

        // big
        width = FormatUtil.dip2px(49);
        height = FormatUtil.dip2px(70);
        for (int i = 0; i < sBigRes.length; i++) {
            sBigRes[i] = BitmapHelper.scale(BitmapFactory.decodeResource(WiFiApp.getCtx().getResources(), FormatUtil.getDrawIdByName("big"  + i)), width, height);
        }

        // red
        for (int i = 0; i < sRedRes.length; i++) {
            // width and height still hold the big size here, so red digits match big ones and
            // STRENG_SECOND can place them with mBigWid and mBigHeg.
            sRedRes[i] = BitmapHelper.scale(BitmapFactory.decodeResource(WiFiApp.getCtx().getResources(), FormatUtil.getDrawIdByName("red"  + i)), width, height);
        }
    }

    public CountDown(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CountDown(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountDown(Context context) {
        this(context, null);
    }

    private void init() {
        mPaintUnitStreng = new Paint();
        mPaintUnitStreng.setColor(0xFF4A4949);
        mPaintUnitStreng.setTextSize(FormatUtil.dip2px(12));

        mPaintUnitWeak = new Paint();
        mPaintUnitWeak.setColor(0xff9FA0A0);
        mPaintUnitWeak.setTextSize(FormatUtil.dip2px(12));

        //size
        mUnitWid = getStringWidth(mPaintUnitStreng, "时");
        // Only 时 is measured, with the strong paint, so 分 and 秒 are placed in a slot of that same
        // width; mUnitHeg is the ascent-to-descent height and sets how far each label's baseline
        // sits below the top of its digit pair.
        mUnitHeg = getStringHeight(mPaintUnitStreng);

        mBigWid = sBigRes[0].getWidth();
        mBigHeg = sBigRes[0].getHeight();

        mSmallWid = sSmallRes[0].getWidth();
        mSmallHeg = sSmallRes[0].getHeight();
    }

    /**
     * getDefaultSize returns the spec size for AT_MOST and EXACTLY and the suggested minimum only
     * for UNSPECIFIED, so wrap_content takes all the space offered rather than the size of the
     * digits.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultHeight = getSuggestedMinimumHeight();
        int defaultWidth = getSuggestedMinimumWidth();

        int height = getDefaultSize(defaultHeight, heightMeasureSpec);
        int width = getDefaultSize(defaultWidth, widthMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Every mode's row is two big digits, four small ones and three unit slots wide; for
        // example, a 600 px view with mBigWid 100, mSmallWid 40 and mUnitWid 30 gives 600/2 -
        // 450/2 = 75.
        mStandard_x = getWidth() / 2 - (mBigWid * 2 + mSmallWid * 4 + mUnitWid * 3) / 2;
        // Digits are drawn bottom-aligned on this line, so a big pair is centred vertically and
        // small pairs sit on its lower edge.
        mStandard_y = getHeight() / 2 + mBigHeg / 2;

        switch (mStrengTip) {
        // Hours drawn big with the strong label; minutes and seconds small with weak labels.
        case STRENG_HOUR:

            // 十
            canvas.drawBitmap(sBigRes[mHour1], mStandard_x, mStandard_y - mBigHeg, null);

            // 个
            canvas.drawBitmap(sBigRes[mHour2], mStandard_x + mBigWid, mStandard_y - mBigHeg, null);

            // 时
            canvas.drawText("时", mStandard_x + mBigWid * 2, mStandard_y - mBigHeg + mUnitHeg, mPaintUnitStreng);

            // 十
            canvas.drawBitmap(sSmallRes[mMinute1], mStandard_x + mBigWid * 2 + mUnitWid, mStandard_y - mSmallHeg, null);

            // 个
            canvas.drawBitmap(sSmallRes[mMinute2], mStandard_x + mSmallWid + mUnitWid + mBigWid * 2, mStandard_y - mSmallHeg, null);

            // 分
            canvas.drawText("分", mStandard_x + mSmallWid * 2 + mUnitWid + mBigWid * 2, mStandard_y - mSmallHeg + mUnitHeg, mPaintUnitWeak);

            // 十
            canvas.drawBitmap(sSmallRes[mSecond1], mStandard_x + mSmallWid * 2 + mUnitWid * 2 + mBigWid * 2, mStandard_y - mSmallHeg, null);

            // 个
            canvas.drawBitmap(sSmallRes[mSecond2], mStandard_x + mSmallWid * 3 + mUnitWid * 2 + mBigWid * 2, mStandard_y - mSmallHeg, null);

            // 秒
            canvas.drawText("秒", mStandard_x + mSmallWid * 4 + mUnitWid * 2 + mBigWid * 2, mStandard_y - mSmallHeg + mUnitHeg, mPaintUnitWeak);

            break;
        // Minutes drawn big with the strong label; hours and seconds small.
        case STRENG_MINUTE:

            // 十
            canvas.drawBitmap(sSmallRes[mHour1], mStandard_x, mStandard_y - mSmallHeg, null);

            // 个
            canvas.drawBitmap(sSmallRes[mHour2], mStandard_x + mSmallWid, mStandard_y - mSmallHeg, null);

            // 时
            canvas.drawText("时", mStandard_x + mSmallWid * 2, mStandard_y - mSmallHeg + mUnitHeg, mPaintUnitWeak);

            // 十
            canvas.drawBitmap(sBigRes[mMinute1], mStandard_x + mSmallWid * 2 + mUnitWid, mStandard_y - mBigHeg, null);

            // 个
            canvas.drawBitmap(sBigRes[mMinute2], mStandard_x + mSmallWid * 2 + mUnitWid + mBigWid, mStandard_y - mBigHeg, null);

            // 分
            canvas.drawText("分", mStandard_x + mSmallWid * 2 + mUnitWid + mBigWid * 2, mStandard_y - mBigHeg + mUnitHeg, mPaintUnitStreng);

            // 十
            canvas.drawBitmap(sSmallRes[mSecond1], mStandard_x + mSmallWid * 2 + mUnitWid * 2 + mBigWid * 2, mStandard_y - mSmallHeg, null);

            // 个
            canvas.drawBitmap(sSmallRes[mSecond2], mStandard_x + mSmallWid * 3 + mUnitWid * 2 + mBigWid * 2, mStandard_y - mSmallHeg, null);

            // 秒
            canvas.drawText("秒", mStandard_x + mSmallWid * 4 + mUnitWid * 2 + mBigWid * 2, mStandard_y - mSmallHeg + mUnitHeg, mPaintUnitWeak);

            break;
        // Seconds drawn in the red set at big size with the strong label; the four small digits
        // come first, so each x offset starts from four small widths.
        case STRENG_SECOND:

            // 十
            canvas.drawBitmap(sSmallRes[mHour1], mStandard_x, mStandard_y - mSmallHeg, null);

            // 个
            canvas.drawBitmap(sSmallRes[mHour2], mStandard_x + mSmallWid, mStandard_y - mSmallHeg, null);

            // 时
            canvas.drawText("时", mStandard_x + mSmallWid * 2, mStandard_y - mSmallHeg + mUnitHeg, mPaintUnitWeak);

            // 十
            canvas.drawBitmap(sSmallRes[mMinute1], mStandard_x + mSmallWid * 2 + mUnitWid, mStandard_y - mSmallHeg, null);

            // 个
            canvas.drawBitmap(sSmallRes[mMinute2], mStandard_x + mSmallWid * 3 + mUnitWid, mStandard_y - mSmallHeg, null);

            // 分
            canvas.drawText("分", mStandard_x + mSmallWid * 4 + mUnitWid, mStandard_y - mSmallHeg + mUnitHeg, mPaintUnitWeak);

            // 十
            canvas.drawBitmap(sRedRes[mSecond1], mStandard_x + mSmallWid * 4 + mUnitWid * 2, mStandard_y - mBigHeg, null);

            // 个
            canvas.drawBitmap(sRedRes[mSecond2], mStandard_x + mSmallWid * 4 + mUnitWid * 2 + mBigWid, mStandard_y - mBigHeg, null);

            // 秒
            canvas.drawText("秒", mStandard_x + mSmallWid * 4 + mUnitWid * 2 + mBigWid * 2, mStandard_y - mBigHeg + mUnitHeg, mPaintUnitStreng);

            break;
        // Covers STRENG_NO, the initial mode, so the view is blank until setTime is given one of
        // the three modes.
        default:
            break;
        }

    }

    /**
     * The mode is part of the comparison key, so a change of emphasis alone still triggers a
     * redraw.
     */
    public void setTime(int strengTip, int hour, int minute, int second) {

        StringBuffer sb = new StringBuffer();
        sb.append(strengTip).append(':').append(hour).append(':').append(minute).append(':').append(second);

        if (old.equals(sb.toString())) {
            return;
        }

        old = sb.toString();

        mStrengTip = strengTip;

        // Takes the first two characters of FormatUtil.TIME_FORMAT's output as digits; for
        // example, if it yields "07" for 7, mHour1 is 0 and mHour2 is 7. A shorter or non-digit
        // output throws here.
        mHour1 = Integer.parseInt("" + FormatUtil.TIME_FORMAT.format(hour).charAt(0));
        mHour2 = Integer.parseInt("" + FormatUtil.TIME_FORMAT.format(hour).charAt(1));

        mMinute1 = Integer.parseInt("" + FormatUtil.TIME_FORMAT.format(minute).charAt(0));
        mMinute2 = Integer.parseInt("" + FormatUtil.TIME_FORMAT.format(minute).charAt(1));

        mSecond1 = Integer.parseInt("" + FormatUtil.TIME_FORMAT.format(second).charAt(0));
        mSecond2 = Integer.parseInt("" + FormatUtil.TIME_FORMAT.format(second).charAt(1));

        invalidate();
    }

    private int getStringWidth(Paint paint, String str) {
        return (int) paint.measureText(str);
    }

    /**
     * Rounds the ascent-to-descent span up to whole pixels.
     */
    private int getStringHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }
}
