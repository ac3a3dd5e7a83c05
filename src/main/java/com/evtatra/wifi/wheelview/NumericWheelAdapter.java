package com.evtatra.wifi.wheelview;

/**
 * Wheel adapter for a range of integers, each shown through a format string.
 */
public class NumericWheelAdapter implements WheelAdapter {

    public static final String TAG = "NumericWheelAdapter";

    private final int mMinValue;

    private final int mMaxValue;

    private final String mFormat;

    /**
     * @param min the value of the first item
     * @param max the value of the last item
     * @param format the String.format pattern for a value, e.g. "%02d"; null for plain digits
     */
    public NumericWheelAdapter(int min, int max, String format) {
        mMinValue = min;
        mMaxValue = max;
        mFormat = format;
    }

    @Override
    public int getItemsCount() {
        // long arithmetic, so a very wide range cannot overflow into a bogus count
        long count = (long) mMaxValue - mMinValue + 1;
        return count <= 0 ? 0 : (int) Math.min(count, Integer.MAX_VALUE);
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return format(mMinValue + index);
    }

    @Override
    public int getMaximumLength() {
        if (getItemsCount() == 0) {
            return 0;
        }
        // The widest value of an integer range is at one of its ends (most negative or largest).
        return Math.max(format(mMinValue).length(), format(mMaxValue).length());
    }

    private String format(int value) {
        return mFormat != null ? String.format(mFormat, value) : Integer.toString(value);
    }
}
