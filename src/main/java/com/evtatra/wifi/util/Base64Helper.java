/*
 * Converts strings to and from Base64 with Android's codec, and returns an empty string for any
 * input that StrHelper.valid rejects. The DEFAULT flag breaks long output with newlines, and every
 * newline is stripped afterwards, so results come out on one line.
 */
package com.evtatra.wifi.util;

import android.util.Base64;

/**
 * Base64 Helper
 *
 */
public class Base64Helper {

	/**
	 * Base64编码
	 * 
	 * @param cmd 需要编码的数据
	 * @return
	 */
	public static String encodeBase64(String cmd) {
		String encodeBase64 = "";
		if (StrHelper.valid(cmd)) {
			// getBytes uses the platform default charset, and decoding uses the same charset when
			// turning bytes back into text.
			encodeBase64 = Base64.encodeToString(cmd.getBytes(), Base64.DEFAULT);
		}
		// 去除换行符
		encodeBase64 = encodeBase64.replaceAll("\n", "");
		return encodeBase64;
	}

	/**
	 * Base64解码
	 * 
	 * @param pwd 需要解码的数据
	 * @return
	 */
	public static String decodeBase64(String pwd) {
		String decodeBase64 = "";
		if (StrHelper.valid(pwd)) {
			// Base64.decode throws IllegalArgumentException on malformed input, and that exception
			// is not caught here.
			decodeBase64 = new String(Base64.decode(pwd, Base64.DEFAULT));
		}

		// Newlines are removed from the decoded text as well, so text that contained line breaks
		// does not survive a round trip.
		decodeBase64 = decodeBase64.replaceAll("\n", "");

		return decodeBase64;
	}
}
