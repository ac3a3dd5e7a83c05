/*
 * Callback MyTimePicker invokes with its stored hour and minute after either wheel changes.
 */
package com.evtatra.wifi.view;

public interface OnTimeChangedListener {

	public void OnTimeChangedListener(MyTimePicker wheelView, int hourOfDay, int minuteOfHour);
}
