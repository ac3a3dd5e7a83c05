/*
 * Speed gauge view that inflates one of two layouts, then drives a circular arc, a pointer image
 * and a speed label from one angle value. setAnimDegress is the usual entry point. It runs
 * startAnimation's CountDownTimer, which calls setDegress on each tick to move the arc, and on API
 * 11 and up the pointer too. On API 10 and below the pointer is turned by a RotateAnimation
 * instead. mPreviousDegress holds the last requested angle, so each animation starts from the
 * previous target. init shows a resting angle of 134 and a speed of zero.
 */
package com.evtatra.wifi.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtatra.wifi.R;
import com.evtatra.wifi.common.WiFiApp;
import com.evtatra.wifi.model.AppConfig;
import com.evtatra.wifi.util.FormatUtil;

@SuppressLint("NewApi")
public class Dashboard extends RelativeLayout {

    public static final String TAG = "Dashboard";

    /**
     * Steps the gauge between two angles; it is replaced by each new animation and stopped by
     * cancel().
     */
    private CountDownTimer mTimer;

    /**
     * Last angle requested (134 after init). The next animation starts here, which is not the
     * angle on screen if an animation is still running.
     */
    private float mPreviousDegress = 0f;

    public Dashboard(Context context) {
        super(context);
        init(context);
    }

    public Dashboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Dashboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /** 圆盘 */
    private HoloCircularProgressBar mHoloCircularProgressBar;

    /** 指针 */
    private ImageView mPointor;

    /** 速度 */
    private TextView mDashboardVal;

    private void init(Context context) {
        View contentView;
        // Displays shorter than 800 pixels get the compact layout. Both layouts must contain the
        // three view ids looked up below.
        if (WiFiApp.isLessDisplayHeight(800)) {
            contentView = inflate(context, R.layout.dashboard_480x320, this);
        } else {
            contentView = inflate(context, R.layout.dashboard, this);
        }
        mHoloCircularProgressBar = (HoloCircularProgressBar) contentView.findViewById(R.id.holoCircularProgressBar);

        mPointor = (ImageView) contentView.findViewById(R.id.test_dashboard_pointer);
        mDashboardVal = (TextView) contentView.findViewById(R.id.test_speed_val);

        // 134 maps to a progress of (360 - 134 + 46) / 360 = 272 / 360, about 0.756.
        mHoloCircularProgressBar.setProgress(getHoloCircular(134f));
        mHoloCircularProgressBar.setThumbEnabled(false);

        int ver = Integer.valueOf(android.os.Build.VERSION.SDK);

        if (ver <= 10) {
            Log.i(TAG, "版本小于10");
            // Without setRotation the pointer is turned by an animation that keeps its end state
            // (fillAfter), from 0 to 134 - 270 = -136 degrees over two seconds.
            RotateAnimation rotateAnimation = new RotateAnimation(0, getPointerDegress(134f), Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(2000);
            rotateAnimation.setFillAfter(true);
            mPointor.startAnimation(rotateAnimation);
        } else {
            // setRotation is only available from API 11 on
            mPointor.setRotation(getPointerDegress(134f));
        }
        // Must match the angle just shown, so the first setAnimDegress starts from it.
        mPreviousDegress = 134;
        mPointor.setVisibility(View.VISIBLE);

        mDashboardVal.setTypeface(AppConfig.instance().getTypeface());

        mDashboardVal.setText(FormatUtil.formatSpeed(0.0));

    }

    /** 指针角度 */
    private float getPointerDegress(float realDegress) {
        // The pointer image is unrotated when realDegress is 270; 134 gives -136.
        return realDegress - 270f;
    }

    /** 圆的动态进度条进度 */
    private float getHoloCircular(float realDegress) {
        // With the arc's default start angle of 46, the arc sweeps back 360 * progress degrees and
        // so ends at realDegress modulo 360: 226 gives 0.5, which ends the arc at 46 - 180 = -134,
        // the same as 226. An angle of 46 gives exactly 1.0 (a full circle), and anything below 46
        // exceeds 1, which the bar draws as overdraw.
        return (360f - realDegress + 46f) / 360f;
    }

    /**
     * Jumps the gauge to an angle with no animation. On API 10 and below only the arc moves, since
     * the pointer there is placed by RotateAnimation.
     */
    public void setDegress(float realDegress) {
        mHoloCircularProgressBar.setProgress(getHoloCircular(realDegress));
        if (Integer.valueOf(android.os.Build.VERSION.SDK) > 10)
            mPointor.setRotation(getPointerDegress(realDegress));
    }

    public void setAnimDegress(float realDegress, float speedVal) {
        long duration = 1000L;
        // Calls the overload below, not View's startAnimation; it moves the arc, and on newer APIs
        // the pointer.
        startAnimation(mPreviousDegress, realDegress, duration);

        int ver = Integer.valueOf(android.os.Build.VERSION.SDK);

        if (ver <= 10) {
            mPointor.clearAnimation();
            // clearAnimation drops the previous rotation, and the new one starts from the previous
            // target's pointer angle.
            Animation anim = createAnimation(getPointerDegress(mPreviousDegress), getPointerDegress(realDegress), duration);

            mPointor.startAnimation(anim);
        }

        mDashboardVal.setText(FormatUtil.formatSpeed(speedVal));

        // Stored at once, so a call that interrupts a running animation starts the next one from
        // this target rather than from the angle on screen.
        mPreviousDegress = realDegress;
    }

    public RotateAnimation createAnimation(float from, float to, long duration) {
        RotateAnimation anim = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator interpolator = new LinearInterpolator();

        anim.setInterpolator(interpolator);
        anim.setDuration(duration);
        anim.setFillAfter(true);
        return anim;
    }

    public void startAnimation(final float from, final float to, long duration) {
        // Equal angles return without cancelling, so a timer already running keeps going.
        if (from == to) {
            return;
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        // -1 when the angle grows and 1 when it shrinks; the tick formula uses it to count back
        // from the target.
        final float direction = to - from > 0 ? -1 : 1;

        // Milliseconds per degree: 100 degrees over 1000 ms gives 10. The timer gets this
        // truncated to whole milliseconds, while onTick divides by the unrounded value.
        final float countDownInterval = duration / Math.abs(from - to);
        mTimer = new CountDownTimer(duration, (long) countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Counts back from the target by the time left. From 134 to 234 with interval 10,
                // 1000 ms left gives 234 - 100 = 134, and 500 ms left gives 184.
                float curDegress = (float) (to + (double) direction * millisUntilFinished / countDownInterval);
                Dashboard.this.setDegress(curDegress);
            }

            @Override
            public void onFinish() {
                // Snaps to the exact target, since ticks need not land on it.
                Dashboard.this.setDegress(to);
            }
        };
        mTimer.start();
    }

    /**
     * Stops the timer wherever it is, without snapping to the target.
     */
    public void cancel() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
