/*
 * Formatting and parsing helpers built on the application context captured once in the static
 * block. The format overloads fill a string-resource pattern through String.format. getByte and
 * getByteSpeed turn size or speed text into byte counts using powers of 1024, and the remaining
 * helpers convert dp to pixels and look up resources.
 */
package com.evtatra.wifi.util;

import android.content.Context;

import com.evtatra.wifi.R;
import com.evtatra.wifi.common.WiFiApp;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class FormatUtil {
    
    /**
     * Matches a dotted IPv4 address with no leading zeros: the first octet is 1 to 255 and the
     * others are 0 to 255. It has no anchors, so use matches() to check a whole string.
     */
    public static final String REG_IP = "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)";
    
    /**
     * Uses a 24-hour clock, for example 14:05:09.
     */
    public final static DateFormat TIMESTAMP_FORMAT = new SimpleDateFormat(
            "HH:mm:ss");

    /**
     * Pads to at least two digits, so 5 becomes "05" and 123 stays "123".
     */
    public final static DecimalFormat TIME_FORMAT = new DecimalFormat("00");

    /**
     * 使用数字0占位，保持显示宽度固定
     */
    public final static DecimalFormat SPEED_FORMAT = new DecimalFormat("000.0");
    
    /**
     * Always two decimals, so 1.5 becomes "1.50".
     */
    public final static DecimalFormat ROUTER_SPEED_FORMAT = new DecimalFormat("0.00");
    private static Context sCtx;

    static {
        sCtx = WiFiApp.getCtx();
    }

    public static String format(int RID, String str) {
        return String.format(sCtx.getResources().getString(RID), str);
    }

    public static String format(int RID, int intVal) {
        return String.format(sCtx.getResources().getString(RID), intVal);
    }

    public static String format(int RID, double doubleVal) {
        return String.format(sCtx.getResources().getString(RID), doubleVal);
    }

    /**
     * The ints are boxed into an Object array, because passing the int array itself would give
     * String.format a single argument. A call with exactly one int picks the format(int, int)
     * overload instead.
     */
    public static String format(int RID, int... intVals) {
        Object[] args = new Object[intVals.length];
        for (int i = 0; i < intVals.length; i++) {
            args[i] = intVals[i];
        }
        return String.format(sCtx.getResources().getString(RID), args);
    }

    public static String formatSpeed(double speed) {
        // Values of 1024 or more are divided into the larger unit: 2048 gives 2.0 with the mb
        // string, while 512 stays as 512 with the kb string.
        return speed >= 1024 ? format(R.string.test_network_result_mb, speed / 1024.0)
                : format(R.string.test_network_result_kb, speed);
    }

    /**
     * 将dip转换为PX
     * 
     * @param dipValue
     * @return
     */
    public static int dip2px(float dipValue) {
        float scale = WiFiApp.getCtx().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel; for example, 3
        // dp at density 1.5 gives 4.5 + 0.5, which is 5.
        return (int) (dipValue * scale + 0.5f);
    }
    
    public static long getByte(String strByte) {
    	long reByte = 0;
		// Longer units are tested first, because any text holding "GB" also holds "B". For
		// example, "1.5 MB" gives 1.5*1024*1024 = 1572864. Text with no unit returns 0, and a
		// non-numeric prefix throws NumberFormatException.
		if (strByte.toUpperCase().contains("GB")) {
			String vailNum = strByte.substring(0, strByte.toUpperCase().indexOf("GB")).trim();
			reByte = (long) (Double.parseDouble(vailNum) * 1024 * 1024 * 1024);
		}else if (strByte.toUpperCase().contains("MB")) {
			String vailNum = strByte.substring(0, strByte.toUpperCase().indexOf("MB")).trim();
			reByte = (long) (Double.parseDouble(vailNum) * 1024 * 1024);
		}else if (strByte.toUpperCase().contains("KB")) {
			String vailNum = strByte.substring(0, strByte.toUpperCase().indexOf("KB")).trim();
			reByte = (long) (Double.parseDouble(vailNum) * 1024);
		}else if (strByte.toUpperCase().contains("B")) {
			String vailNum = strByte.substring(0, strByte.toUpperCase().indexOf("B")).trim();
			reByte = (long) (Double.parseDouble(vailNum));
		}
    	return reByte;
    }
    
    public static long getByteSpeed(String strByte) {
    	long reByte = 0;
		// This works like getByte but needs the "/S" suffix, case-insensitive. "2 KB/s" gives
		// 2048, while "2 KB" with no "/s" returns 0.
		if (strByte.toUpperCase().contains("GB/S")) {
			String vailNum = strByte.substring(0, strByte.toUpperCase().indexOf("GB/S")).trim();
			reByte = (long) (Double.parseDouble(vailNum) * 1024 * 1024 * 1024);
		}else if (strByte.toUpperCase().contains("MB/S")) {
			String vailNum = strByte.substring(0, strByte.toUpperCase().indexOf("MB/S")).trim();
			reByte = (long) (Double.parseDouble(vailNum) * 1024 * 1024);
		}else if (strByte.toUpperCase().contains("KB/S")) {
			String vailNum = strByte.substring(0, strByte.toUpperCase().indexOf("KB/S")).trim();
			reByte = (long) (Double.parseDouble(vailNum) * 1024);
		}else if (strByte.toUpperCase().contains("B/S")) {
			String vailNum = strByte.substring(0, strByte.toUpperCase().indexOf("B/S")).trim();
			reByte = (long) (Double.parseDouble(vailNum));
		}
    	return reByte;
    }
    
    /**
     * 通过资源id获取字符串字面值
     * @param RID
     * @return
     */
    public static String getResById(int RID) {
        return sCtx.getResources().getString(RID);
    }
    
    /**
	 * 通过资源名称获取drawable资源id
	 * 
	 * @param name
	 * @return
	 */
	public static int getDrawIdByName(String name) {
		// getIdentifier returns 0 when no drawable has that name.
		return sCtx.getResources().getIdentifier(name, "drawable", sCtx.getPackageName());
	}
    
}
