/*
 * Scales a bitmap to an exact size with filtering on. The float sizes are truncated, so 99.9
 * becomes 99.
 */
package com.evtatra.wifi.util;

import android.graphics.Bitmap;

public class BitmapHelper {
	private static final String TAG = "BitmapHelper";

	/**
	 * 将图片缩放到指定的宽高
	 */
	public static Bitmap scale(Bitmap bitmap, float width, float height) {
		return Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
	}
}
