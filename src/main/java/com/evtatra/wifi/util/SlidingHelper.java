/*
 * Builds the three-row model for the sliding menu as a JSONArray of drawable resource ids: row 0
 * is shutdown, row 1 is test and row 2 is update. The three public methods differ only in which
 * row, if any, is shown as selected. A selected row swaps its selector drawables for fixed "over"
 * drawables and a plain black background, so it no longer changes on press like the others. The
 * update row is never selected and also carries a version label built from EnvHelper.
 */
package com.evtatra.wifi.util;

import com.evtatra.wifi.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlidingHelper {
	
	/**
	 * The shutdown row is selected; the test and update rows keep the pressable selector
	 * drawables.
	 */
	public static JSONArray getSelectShutDown(){
		JSONArray childArray=new JSONArray();
		try {
			JSONObject shutdownChild=new JSONObject();
			shutdownChild.put("item_bg", R.drawable.black_29272b);
			shutdownChild.put("header", R.drawable.sliding_item_header_over);
			shutdownChild.put("logo_id", R.drawable.footer_shutdown_over);
			shutdownChild.put("logo_des_id", R.drawable.sliding_shutdown_over);
			shutdownChild.put("more", R.drawable.sliding_item_more_over);
			// Rows are put at explicit indices, so callers can address a row by its fixed
			// position.
			childArray.put(0, shutdownChild);
			
			JSONObject testChild=new JSONObject();
			testChild.put("item_bg", R.drawable.sliding_item_bg_selector);
			testChild.put("header", R.drawable.sliding_item_header_selector);
			testChild.put("logo_id", R.drawable.footer_test_selector);
			testChild.put("logo_des_id", R.drawable.sliding_test_selector);
			testChild.put("more", R.drawable.sliding_item_more_selector);
			childArray.put(1, testChild);
			
			JSONObject updateChild=new JSONObject();
			updateChild.put("item_bg", R.drawable.sliding_item_bg_selector);
			updateChild.put("header", R.drawable.sliding_item_header_selector);
			updateChild.put("logo_id", R.drawable.sliding_update_logo_selector);
			updateChild.put("logo_des_id", R.drawable.sliding_update_selector);
			// The label is the Chinese text for "current version" followed by mSelfVerName, and
			// EnvHelper.getPackInfo() is read each time the array is built.
			updateChild.put("version", "当前版本:"+EnvHelper.getPackInfo().mSelfVerName);
			updateChild.put("more", R.drawable.sliding_item_more_selector);
			childArray.put(2, updateChild);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return childArray;
	}
	
	/**
	 * Same as getSelectShutDown, but with row 1 selected instead of row 0.
	 */
	public static JSONArray getSelectTest(){
		JSONArray childArray=new JSONArray();
		try {
			JSONObject shutdownChild=new JSONObject();
			shutdownChild.put("item_bg", R.drawable.sliding_item_bg_selector);
			shutdownChild.put("header", R.drawable.sliding_item_header_selector);
			shutdownChild.put("logo_id", R.drawable.footer_shutdown_selector);
			shutdownChild.put("logo_des_id", R.drawable.sliding_shutdown_selector);
			shutdownChild.put("more", R.drawable.sliding_item_more_selector);
			childArray.put(0, shutdownChild);
			
			JSONObject testChild=new JSONObject();
			// These fixed drawables mark the test row as the current one.
			testChild.put("item_bg", R.drawable.black_29272b);
			testChild.put("header", R.drawable.sliding_item_header_over);
			testChild.put("logo_id", R.drawable.footer_test_over);
			testChild.put("logo_des_id", R.drawable.sliding_test_over);
			testChild.put("more", R.drawable.sliding_item_more_over);
			childArray.put(1, testChild);
			
			JSONObject updateChild=new JSONObject();
			updateChild.put("item_bg", R.drawable.sliding_item_bg_selector);
			updateChild.put("header", R.drawable.sliding_item_header_selector);
			updateChild.put("logo_id", R.drawable.sliding_update_logo_selector);
			updateChild.put("logo_des_id", R.drawable.sliding_update_selector);
			updateChild.put("version", "当前版本:"+EnvHelper.getPackInfo().mSelfVerName);
			updateChild.put("more", R.drawable.sliding_item_more_selector);
			childArray.put(2, updateChild);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return childArray;
	}
	
	/**
	 * No row is selected: all three rows use selector drawables, so every row responds to presses.
	 */
	public static JSONArray getNoSelect(){
		JSONArray childArray=new JSONArray();
		try {
			JSONObject shutdownChild=new JSONObject();
			shutdownChild.put("item_bg", R.drawable.sliding_item_bg_selector);
			shutdownChild.put("header", R.drawable.sliding_item_header_selector);
			shutdownChild.put("logo_id", R.drawable.footer_shutdown_selector);
			shutdownChild.put("logo_des_id", R.drawable.sliding_shutdown_selector);
			shutdownChild.put("more", R.drawable.sliding_item_more_selector);
			childArray.put(0, shutdownChild);
			
			JSONObject testChild=new JSONObject();
			testChild.put("item_bg", R.drawable.sliding_item_bg_selector);
			testChild.put("header", R.drawable.sliding_item_header_selector);
			testChild.put("logo_id", R.drawable.footer_test_selector);
			testChild.put("logo_des_id", R.drawable.sliding_test_selector);
			testChild.put("more", R.drawable.sliding_item_more_selector);
			childArray.put(1, testChild);
			
			JSONObject updateChild=new JSONObject();
			updateChild.put("item_bg", R.drawable.sliding_item_bg_selector);
			updateChild.put("header", R.drawable.sliding_item_header_selector);
			updateChild.put("logo_id", R.drawable.sliding_update_logo_selector);
			updateChild.put("logo_des_id", R.drawable.sliding_update_selector);
			// The same label appears in the other two variants, so changing its text means editing
			// all three methods.
			updateChild.put("version", "当前版本:"+EnvHelper.getPackInfo().mSelfVerName);
			updateChild.put("more", R.drawable.sliding_item_more_selector);
			childArray.put(2, updateChild);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return childArray;
	}

}
