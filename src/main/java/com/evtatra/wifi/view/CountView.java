/*
 * Composes a countdown screen from an inflated layout holding a circular progress bar, a
 * background image, a big CountDown and a small CountdownView. start runs an Android
 * CountDownTimer whose ticks go through setTime, which first picks the emphasis mode from the
 * remaining time, then updates the progress bar and the big digits in that mode. The small view is
 * started with the same arguments but runs its own timer. On finish the display is forced to zero
 * and the registered listener is notified.
 */
package com.evtatra.wifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtatra.wifi.R;
import com.evtatra.wifi.common.WiFiApp;
import com.evtatra.wifi.model.AppConfig;
import com.evtatra.wifi.util.FormatUtil;

public class CountView extends RelativeLayout {

	public static final String TAG = "CountView";

	// 强弱提示
	public static final int STRENG_HOUR = 1;
	public static final int STRENG_MINUTE = 1 << 4;
	public static final int STRENG_SECOND = 1 << 8;
	public static final int STRENG_NO = 1 << 12;
	/**
	 * Changed only by checkStreng; starting at STRENG_NO makes the first check always set a
	 * background.
	 */
	public int mStrengTip = STRENG_NO;

	private HoloCircularProgressBar mCountCircularProgressBar;
	private TextView mCountDes;
	private CountDown mCountTime;
	private CountdownView mCountTimerSmall;
	private CountdownView.onEndListener mListener;
	private ImageView mCountBg;

	private CountDownTimer mTimer;
	public static final int TEXT_COLOR_STRENG = 0xFF000000;
	public static final int TEXT_COLOR_WEAK = 0xFFAAAAAA;
	public static final int TEXT_SIZE_STRENG = FormatUtil.dip2px(50);
	public static final int TEXT_SIZE_WEAK = FormatUtil.dip2px(25);
	public static final int GAP = 3;

	public CountView(Context context) {
		super(context);
		init(context);
	}

	public CountView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		View view = null;
		// The compact layout is used when WiFiApp.isLessDisplayHeight(800) is true; both layouts
		// must contain every id looked up below.
		if(WiFiApp.isLessDisplayHeight(800)){
			view = inflate(context, R.layout.count_480x320, this);
		}else{
			view = inflate(context, R.layout.count, this);
		}
		mCountDes = (TextView) view.findViewById(R.id.count_des);
		mCountBg = (ImageView) view.findViewById(R.id.count_bg);
		mCountCircularProgressBar = (HoloCircularProgressBar) view.findViewById(R.id.countProgressBar);
		mCountTime = (CountDown) view.findViewById(R.id.count_timer_big);
		mCountTimerSmall = (CountdownView) view.findViewById(R.id.count_timer_small);

		mCountDes.setTypeface(AppConfig.instance().getTypeface());
		mCountDes.getPaint().setFakeBoldText(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Cancels any running timer first so two timers never update the same views; the initial
	 * setTime shows the full duration before the first tick arrives.
	 */
	public void start(final long millisInFuture, long countDownInterval) {

		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new CountDownTimer(millisInFuture, countDownInterval) {

			@Override
			public void onFinish() {
				// Forces a zero display, since the last onTick may report a value above zero.
				setTime(0, millisInFuture);
				if (mListener != null) {
					mListener.onEnd();
				}
			}

			@Override
			public void onTick(long millisUntilFinished) {
				setTime(millisUntilFinished, millisInFuture);
			}
		};
		setTime(millisInFuture, millisInFuture);
		mCountTimerSmall.start(millisInFuture, countDownInterval);
		mTimer.start();
	}

	/**
	 * checkStreng must run first, because updateProgress and the digit update both read the mode
	 * it sets.
	 */
	private void setTime(long time, long totalTimer) {
		checkStreng(time);
		updateProgress(time, totalTimer);
		updateTimerSmall(time);
	}

	/**
	 * progress starts at -1 and adds the remaining fraction of the span that the mode covers, so
	 * it falls in -1 to 0 while time is within that span; for example, in hour mode with 30
	 * minutes left of 2 hours, -1 + 0.25 = -0.75.
	 */
	public void updateProgress(long time, long totalTimer) {

		// progress
				double progress = -1;

				// big
				if (mStrengTip == STRENG_HOUR) {
					progress += 1.0 * time / totalTimer;
				} else if (mStrengTip == STRENG_MINUTE) {

					// strengview
					if (totalTimer >= DateUtils.HOUR_IN_MILLIS) {
						// Minute mode measures against one hour when the total is at least an
						// hour; for example, 30 minutes left gives -0.5.
						progress += 1.0 * time / DateUtils.HOUR_IN_MILLIS;
					} else {
						progress += 1.0 * time / totalTimer;
					}
				} else {

					// strengview
					if (totalTimer >= DateUtils.MINUTE_IN_MILLIS) {
						// Second mode measures against one minute in the same way; 15 seconds left
						// gives -0.75.
						progress += 1.0 * time / DateUtils.MINUTE_IN_MILLIS;
					} else {
						progress += 1.0 * time / totalTimer;
					}
				}

				// result
				mCountCircularProgressBar.setProgress((float) progress);

	}

	/**
	 * One hour or more selects hour mode, one minute or more minute mode, otherwise second mode;
	 * the background is reset only when the mode changes, not on every tick.
	 */
	private void checkStreng(long time) {
		if (time >= DateUtils.HOUR_IN_MILLIS) {
			if (mStrengTip != STRENG_HOUR) {
				mStrengTip = STRENG_HOUR;
				mCountBg.setBackgroundResource(R.drawable.count_degress);
			}
		} else if (time >= DateUtils.MINUTE_IN_MILLIS) {
			if (mStrengTip != STRENG_MINUTE) {
				mStrengTip = STRENG_MINUTE;
				mCountBg.setBackgroundResource(R.drawable.count_degress);
			}

		} else {
			if (mStrengTip != STRENG_SECOND) {
				mStrengTip = STRENG_SECOND;
				mCountBg.setBackgroundResource(R.drawable.count_second);
			}
		}
	}

	private void updateTimerSmall(long time) {
		// Integer division truncates; for example, 3,725,000 ms gives 1 hour, 2 minutes and 5
		// seconds, and 59,999 ms gives 59 seconds.
		long hour = (time / DateUtils.HOUR_IN_MILLIS);
		long minute = ((time - hour * (DateUtils.HOUR_IN_MILLIS)) / DateUtils.MINUTE_IN_MILLIS);
		long second = ((time - hour * (DateUtils.HOUR_IN_MILLIS) - (minute * DateUtils.MINUTE_IN_MILLIS)) / DateUtils.SECOND_IN_MILLIS);
		// Sent to the big CountDown view, which ignores values equal to the last ones it received.
		mCountTime.setTime(mStrengTip, (int) hour, (int) minute, (int) second);
	}

	public void setEndListener(CountdownView.onEndListener listener) {
		this.mListener = listener;
	}

	/**
	 * Stops mTimer, so no further ticks or finish callback come from it.
	 */
	public void cancel() {
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
}
