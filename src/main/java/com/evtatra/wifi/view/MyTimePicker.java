/*
 * Hour-and-minute picker made of two cyclic WheelViews side by side, hours 00 to 23 and minutes 00
 * to 59, with an optional overlay image on top. Construction reads text sizes, colors and the
 * overlay from styled attributes and writes the sizes and colors into WheelView's static fields.
 * Only then does it build the wheels. Each wheel's listener updates the stored hour or minute and
 * reports both to the registered OnTimeChangedListener. The getters return those same stored
 * values.
 */
package com.evtatra.wifi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtatra.wifi.R;
import com.evtatra.wifi.wheelview.NumericWheelAdapter;
import com.evtatra.wifi.wheelview.OnWheelChangedListener;
import com.evtatra.wifi.wheelview.WheelView;

import java.util.Calendar;

public class MyTimePicker extends FrameLayout {

    public static final String TAG = "MyTimePicker";

    private OnTimeChangedListener mListener;

    private WheelView mHour;

    private WheelView mMinute;

    private int mHourOfDay;

    private int mMinuteOfHour;

    public MyTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyTimePicker(Context context) {
        this(context, null);
    }

    public MyTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        Calendar calendar = Calendar.getInstance();
        // Starts one hour ahead of now, at the current minute: at 23:40 the picker shows 00:40.
        mHourOfDay = (calendar.get(Calendar.HOUR_OF_DAY) + 1) % 24;
        mMinuteOfHour = calendar.get(Calendar.MINUTE);

        TypedArray ta =
                context.obtainStyledAttributes(attrs, R.styleable.MyTimePicker);

        // Sizes are truncated to whole pixels below.
        float text_size = ta.getDimension(R.styleable.MyTimePicker_item_text_size, 30f);
        int text_color = ta.getColor(R.styleable.MyTimePicker_item_text_color, Color.WHITE);

        float current_text_size = ta.getDimension(R.styleable.MyTimePicker_value_text_size, 30f);
        int current_text_color =
                ta.getColor(R.styleable.MyTimePicker_value_text_color, Color.WHITE);
        int prospect = ta.getResourceId(R.styleable.MyTimePicker_overlay, 0);
        // Resource id 0 means no overlay attribute, which gives a null drawable.
        Drawable prospectDrawable = prospect != 0 ? context.getResources().getDrawable(prospect) : null;

        ta.recycle();

        // These fields are static, so they apply to every WheelView, not only this picker's. They
        // are written before the wheels below are created.
        WheelView.TEXT_SIZE = (int) text_size;
        WheelView.ITEMS_TEXT_COLOR = text_color;

        WheelView.VALUE_TEXT_SIZE = (int) current_text_size;
        WheelView.VALUE_TEXT_COLOR = current_text_color;

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        // hour
        mHour = new WheelView(context);
        // Values 0 to 23 shown with two digits, wrapping past either end.
        mHour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        mHour.setCyclic(true);

        linearLayout.addView(mHour, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        // Registered before setCurrentItem. mListener is still null during construction, so no
        // listener hears the initial values.
        mHour.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // An hour change reports the new hour together with the minute already stored.
                mHourOfDay = newValue;
                if (mListener != null)
                    mListener.OnTimeChangedListener(MyTimePicker.this, mHourOfDay, mMinuteOfHour);
            }
        });
        mHour.setCurrentItem(mHourOfDay);

        Log.i(TAG, "TEXT_SIZE = " + current_text_size);
        Log.i(TAG, "TEXT_SIZE = " + mHour.ITEM_OFFSET);

        // spacer between hour and minute
        ImageView imageView = new ImageView(context);
        // Fixed width of 50 pixels, not scaled by screen density.
        linearLayout.addView(imageView, new FrameLayout.LayoutParams(50, FrameLayout.LayoutParams.WRAP_CONTENT));

        // minute
        mMinute = new WheelView(context);
        mMinute.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        mMinute.setCyclic(true);

        linearLayout.addView(mMinute, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        mMinute.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mMinuteOfHour = newValue;
                if (mListener != null)
                    mListener.OnTimeChangedListener(MyTimePicker.this, mHourOfDay, mMinuteOfHour);
            }
        });
        mMinute.setCurrentItem(mMinuteOfHour);

        // The wheels are added first and the overlay last, so FrameLayout draws the overlay above
        // them. Added without layout parameters, both get FrameLayout's default match-parent size.
        addView(linearLayout);

        ImageView prospectView = new ImageView(context);
        // With no overlay attribute this sets a null background, so the view draws nothing.
        prospectView.setBackgroundDrawable(prospectDrawable);

        addView(prospectView);
    }

    public int getCurrentHour() {
        return mHourOfDay;
    }

    public int getCurrentMinute() {
        return mMinuteOfHour;
    }

    /**
     * Replaces any earlier listener; null stops the callbacks.
     */
    public void setOnTimeChangeListener(OnTimeChangedListener listener) {
        mListener = listener;
    }

    /**
     * Process-wide settings held in mutable public static fields.
     */
    public static class SetWheelView {
        /** 一排显示几个滚动 */
        public static int timerpickerColoum = 3;

        public static int labelDiff = 0;

        /** label 的距离 */
        public static int labelOffset = 0;

        public static int valueXOffset = 0;

        public static int valueYOffset = 0;
    }
}
