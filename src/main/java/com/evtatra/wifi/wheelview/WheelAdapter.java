package com.evtatra.wifi.wheelview;

/**
 * Adapter for wheel view.
 */
public interface WheelAdapter {

    /**
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();
    
    /**
     * Gets a wheel item by index.
     * @param index the item index
     * @return the wheel item text
     */
    String getItem(int index);

    /**
     * Gets the maximum items length; no unit or bound is set here.
     */
    int getMaximumLength();
}
