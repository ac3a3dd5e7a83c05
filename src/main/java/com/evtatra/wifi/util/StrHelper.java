/*
 * Small string helpers: an emptiness check and a reader that drains a stream as UTF-8 text.
 */
package com.evtatra.wifi.util;

import android.annotation.SuppressLint;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

@SuppressLint("NewApi")
public class StrHelper {
	public static boolean valid(String str) {
		// Whitespace-only strings count as valid; only null and "" fail.
		return (str != null && !str.equals(""));
	}

	public static String getStringOfStream(InputStream tInputStream) {
		String tStringFromInput = null;
		try {
			if (tInputStream != null) {
				BufferedReader tBufferedReader = new BufferedReader(
						new InputStreamReader(tInputStream, "UTF-8"));
				StringBuffer tStringBuffer = new StringBuffer();
				String sTempOneLine;
				// readLine drops line breaks, so lines "a" and "b" join as "ab"; a null stream or
				// any exception yields null.
				while ((sTempOneLine = tBufferedReader.readLine()) != null) {
					tStringBuffer.append(sTempOneLine);
				}
				tStringFromInput = tStringBuffer.toString();
				return tStringFromInput;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return tStringFromInput;
	}
}
