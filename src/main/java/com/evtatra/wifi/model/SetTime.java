/*
 * Wraps a Calendar that starts at the current local time and stores today's year, month and day,
 * so setTime(hour, minute, second, millis) puts a clock time on that date. getTimeDelta measures
 * the target against the PC clock from AppConfig. getTimeSecond pushes the target forward one
 * whole day at a time until it is no longer behind that clock, then returns whole Unix seconds.
 */
package com.evtatra.wifi.model;

import java.util.Calendar;
import java.util.Date;

public class SetTime {

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, which still fits in int arithmetic before widening to
     * long.
     */
    private static final long ONE_DAY_MILLISECOND = 24 * 60 * 60 * 1000;
    private Calendar setTime;
    private int mYear;
    private int mMonth;
    private int mDay;

    public SetTime() {
        setTime = Calendar.getInstance();
        // The date is taken once here; later calls to setTime with four fields keep using it, even
        // on a later day.
        mYear = setTime.get(Calendar.YEAR);
        mMonth = setTime.get(Calendar.MONTH);
        mDay = setTime.get(Calendar.DAY_OF_MONTH);
    }



    public void setHour(int hour) {
        setTime.set(Calendar.HOUR_OF_DAY, hour);
    }

    public void setMinuter(int minuter) {
        setTime.set(Calendar.MINUTE, minuter);
    }

    public void setSecond(int second) {
        setTime.set(Calendar.SECOND, second);
    }

    public void setMillisSecond(int millisSecond) {
        setTime.set(Calendar.MILLISECOND, millisSecond);
    }

    public long getTimeMillis() {
        return setTime.getTimeInMillis();
    }

    public Date getDate() {
        return setTime.getTime();
    }

    /**
     * Example: a target of 08:00 with the PC clock at 09:00 gives a delta of minus one hour, so
     * one day is added and tomorrow 08:00 is returned. A delta of exactly zero ends the loop. The
     * stored target stays moved afterwards.
     */
    public long getTimeSecond() {
        // move the time forward by whole days until it lies ahead of the PC time
        while(getTimeDelta() < 0) {
            long new_time = setTime.getTimeInMillis() + ONE_DAY_MILLISECOND;
            setTime(new_time);
        }
        return (setTime.getTimeInMillis() / 1000);
    }

    /**
     * Positive when the target lies after the PC clock, negative when it has passed.
     */
    public long getTimeDelta() {
        return getTimeMillis() - AppConfig.instance().getPCTime(System.currentTimeMillis());
    }

    /**
     * Replaces the date and the time, but mYear, mMonth and mDay keep their values from
     * construction.
     */
    public void setTime(long time) {
        setTime.setTimeInMillis(time);
    }

    public void setTime(int hour, int minute, int second, int millisSecond) {
        setTime.set(Calendar.YEAR, mYear);
        setTime.set(Calendar.MONTH, mMonth);
        setTime.set(Calendar.DAY_OF_MONTH, mDay);
        setTime.set(Calendar.HOUR_OF_DAY, hour);
        setTime.set(Calendar.MINUTE, minute);
        setTime.set(Calendar.SECOND, second);
        setTime.set(Calendar.MILLISECOND, millisSecond);
    }
}
