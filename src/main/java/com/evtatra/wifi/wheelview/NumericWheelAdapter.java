/*
 * Maps a wheel index to a number, with index 0 being min, and formats it when asked instead of
 * keeping a list. For example, min 1, max 12 and "%02d" give 12 items from "01" to "12", with a
 * maximum length of 2.
 */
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
     * @param format the String.format pattern for a value, e.g. "%02d"
     */
    public NumericWheelAdapter(int min, int max, String format) {
        mMinValue = min;
        mMaxValue = max;
        mFormat = format;
    }

    @Override
    public int getItemsCount() {
        // When max is below min the count is zero or negative (min 5, max 3 gives -1), and getItem
        // then returns null for every index.
        return mMaxValue - mMinValue + 1;
    }

    @Override
    public String getItem(int index) {
        // An out-of-range index gives null rather than an exception; WheelView skips null items
        // when drawing.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return format(mMinValue + index);
    }

    @Override
    public int getMaximumLength() {
        // The widest value of an integer range is at one of its ends (most negative or largest).
        return Math.max(format(mMinValue).length(), format(mMaxValue).length());
    }

    private String format(int value) {
        // String.format without a locale uses the default locale.
        return String.format(mFormat, value);
    }
}
