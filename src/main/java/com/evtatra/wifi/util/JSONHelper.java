/*
 * Builds the command objects sent to the router and converts JSON text into a map. Each builder
 * starts a fresh JSONObject with a "cmd" value and, for some commands, a "type" or "time" value.
 * Because the object is new on every call, callers can change it freely. jsonPut returns the
 * object it was given, so a builder can return its result directly.
 */
package com.evtatra.wifi.util;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {

	/**
	 * 本机向路由器申请权限的json格式<br>
	 * {"cmd":"authorize"}
	 * 
	 * @return
	 */
	public static JSONObject getApplyAuthJSON() {
		return jsonPut(new JSONObject(), "cmd", "authorize");
	}

	/**
	 * 本机登录的json格式<br>
	 * {"cmd":"login"}
	 * 
	 * @return
	 */
	public static JSONObject getLoginJSON() {
		return jsonPut(new JSONObject(), "cmd", "login");
	}

	/**
	 * 登出json格式<br>
	 * {"cmd":"logout"}
	 * 
	 * @return
	 */
	public static JSONObject getLogoutJSON() {
		return jsonPut(new JSONObject(), "cmd", "logout");
	}

	/**
	 * 读取自动关机，即计划关机。<br>
	 * {"cmd":"querytime","type":"shutdowntime"}
	 * 
	 * @return
	 */
	public static JSONObject getQueryShutdownTimeJSON() {
		JSONObject obj = new JSONObject();
		jsonPut(obj, "cmd", "querytime");
		jsonPut(obj, "type", "shutdowntime");
		return obj;
	}

	/**
	 * 重新读取PC时间<br>
	 * {"cmd":"querytime","type":"nowtime"}
	 * 
	 * @return
	 */
	public static JSONObject getQueryNowTimeJSON() {
		JSONObject obj = new JSONObject();
		jsonPut(obj, "cmd", "querytime");
		jsonPut(obj, "type", "nowtime");
		return obj;
	}

	/**
	 * 设置和立刻关机。<br>
	 * {"cmd":"shutdown","time":"1364376010"} (其中的time为关机时间)
	 * 
	 * @return
	 */
	public static JSONObject getSetShutdownJSON(long time) {
		JSONObject obj = new JSONObject();
		jsonPut(obj, "cmd", "shutdown");
		// The time becomes a string value, for example 1364376010 becomes "1364376010", as in the
		// format shown above.
		jsonPut(obj, "time", time + "");
		return obj;
	}

	/**
	 * 取消计划关机。<br>
	 * {"cmd":"cancelshutdown"}
	 * 
	 * @return
	 */
	public static JSONObject getCancelShutdownJSON() {
		return jsonPut(new JSONObject(), "cmd", "cancelshutdown");
	}

	/**
	 * 获取连接时间。<br>
	 * {"cmd":"connectiontime"}
	 * 
	 * @return
	 */
	public static JSONObject getConnectionTimeJSON() {
		return jsonPut(new JSONObject(), "cmd", "connectiontime");
	}

	/**
	 * 获取该流量值<br>
	 * {"cmd":"flowused"}
	 * 
	 * @return
	 */
	public static JSONObject getFlowUsedJSON() {
		return jsonPut(new JSONObject(), "cmd", "flowused");
	}

	/**
	 * 获取测试用的分数<br>
	 * {"cmd":"testscore"}
	 * 
	 * @return
	 */
	public static JSONObject getTestScoreJSON() {
		return jsonPut(new JSONObject(), "cmd", "testscore");
	}

	/**
	 * 通用插入方法
	 * 
	 * @param obj
	 * @param jsonKey
	 * @param jsonValue
	 * @return
	 */
	private static JSONObject jsonPut(JSONObject obj, String jsonKey, String jsonValue) {
		try {
			obj.put(jsonKey, jsonValue);
		} catch (JSONException e) {
			e.printStackTrace();

		}
		// obj is returned even if put failed, so builders never get null back.
		return obj;
	}

	/**
	 * @Title: json2Map
	 * @Description: 将json字符串转换为Map
	 */
	@SuppressWarnings("rawtypes")
	public static HashMap<String, String> json2Map(String paramJson) {

		// Null or empty input returns null, not an empty map. Malformed JSON returns an empty map,
		// because the map is created before parsing.
		HashMap<String, String> paramMap = null;
		if (paramJson != null && !"".equals(paramJson)) {
			try {
				paramMap = new HashMap<String, String>();
				JSONObject jsonObj = new JSONObject(paramJson);
				Iterator iterator = jsonObj.keys();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					// getString turns any value to text, so a nested object or a number is stored
					// as its JSON text.
					String value = jsonObj.getString(key);
					paramMap.put(key, value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return paramMap;
	}

}
