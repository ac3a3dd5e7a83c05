/*
 * Builds the escaped text one char at a time. A character outside the basic plane is therefore
 * written as two %u units, one for each surrogate.
 */
package com.evtatra.wifi.util;

/**
 * JavaScript escape(): letters, digits and @*_+-./ stay, other characters below 256 become %XX
 * and the rest %uXXXX.
 */
public class EscapeUnescape {
	private static final String TAG = "EscapeUnescape";
	private static final String SAFE_CHARS = "@*_+-./";

	public static String escape(String src) {
		// Three chars per input char is enough for %XX output; %uXXXX output makes the builder
		// grow.
		StringBuilder sb = new StringBuilder(src.length() * 3);
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || SAFE_CHARS.indexOf(c) >= 0) {
				sb.append(c);
			} else if (c < 256) {
				// Two uppercase hex digits: a space (32) becomes %20, and é (233) becomes %E9.
				sb.append(String.format("%%%02X", (int) c));
			} else {
				sb.append(String.format("%%u%04X", (int) c));
			}
		}
		return sb.toString();
	}
}
