/*
 * Sends commands to the router over HTTP and passes the replies back through a caller's Handler.
 * Each public method gets a command object from JSONHelper, escapes its text with EscapeUnescape,
 * puts it as the single "cmd" parameter, and calls executeCmd with a matching MSG_ code.
 * executeCmd runs the request on a new thread and returns at once. The reply arrives later as a
 * Message whose what is that code and whose obj is the parsed JSONObject. The caller's
 * handleMessage must switch on those codes.
 */
package com.evtatra.wifi.util;

import android.os.Handler;
import android.os.Message;

import com.evtatra.wifi.common.Constant;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdHelper {
	private static final String TAG = "CmdHelper";

	/**
	 * 申请权限
	 */
	public static void applyAuth(final Handler handler) {
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject jsonObject = JSONHelper.getApplyAuthJSON();
		params.put("cmd", EscapeUnescape.escape(jsonObject.toString()));
		// No extra headers are sent, and every command goes to the same server URL.
		executeCmd(Constant.MSG_CMD_APPLY_AUTH, Constant.WIFI_SEVER_URL, params, null, handler);
	}

	/**
	 * 登录
	 */
	public static void login(final Handler handler) {
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject jsonObject = JSONHelper.getLoginJSON();
		params.put("cmd", EscapeUnescape.escape(jsonObject.toString()));
		executeCmd(Constant.MSG_CMD_LOGIN, Constant.WIFI_SEVER_URL, params, null, handler);
	}

	/**
	 * 登出
	 */
	public static void logout(final Handler handler) {
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject jsonObject = JSONHelper.getLogoutJSON();
		params.put("cmd", EscapeUnescape.escape(jsonObject.toString()));
		executeCmd(Constant.MSG_CMD_LOGOUT, Constant.WIFI_SEVER_URL, params, null, handler);
	}

	/**
	 * 查询当前PC的时间
	 */
	public static void queryNowTime(final Handler handler) {
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject jsonObject = JSONHelper.getQueryNowTimeJSON();
		params.put("cmd", EscapeUnescape.escape(jsonObject.toString()));
		executeCmd(Constant.MSG_CMD_QUERY_NOW_TIME, Constant.WIFI_SEVER_URL, params, null, handler);
	}

	/**
	 * 查询自动关机时间
	 */
	public static void queryShutdownTime(final Handler handler) {
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject jsonObject = JSONHelper.getQueryShutdownTimeJSON();
		params.put("cmd", EscapeUnescape.escape(jsonObject.toString()));
		executeCmd(Constant.MSG_CMD_QUERY_SHUTDOWN_TIME, Constant.WIFI_SEVER_URL, params, null, handler);
	}

	/**
	 * 设置关机时间
	 */
	public static void setShutdownTime(final Handler handler, long time) {
		HashMap<String, String> params = new HashMap<String, String>();
		// time is passed through unchanged and ends up in the JSON as a string.
		JSONObject jsonObject = JSONHelper.getSetShutdownJSON(time);
		params.put("cmd", EscapeUnescape.escape(jsonObject.toString()));
		executeCmd(Constant.MSG_CMD_SET_SHUTDOWN, Constant.WIFI_SEVER_URL, params, null, handler);
	}

	/**
	 * 取消计划关机
	 */
	public static void cancelShutdown(final Handler handler) {
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject jsonObject = JSONHelper.getCancelShutdownJSON();
		params.put("cmd", EscapeUnescape.escape(jsonObject.toString()));
		executeCmd(Constant.MSG_CMD_CANCEL_SHUTDOWN, Constant.WIFI_SEVER_URL, params, null, handler);
	}

	/**
	 * 立刻关机
	 */
	public static void nowShutdown(final Handler handler, long time) {
		HashMap<String, String> params = new HashMap<String, String>();
		// This builds the same JSON as setShutdownTime; only the reply code differs,
		// MSG_CMD_NOW_SHUTDOWN against MSG_CMD_SET_SHUTDOWN.
		JSONObject jsonObject = JSONHelper.getSetShutdownJSON(time);
		params.put("cmd", EscapeUnescape.escape(jsonObject.toString()));
		executeCmd(Constant.MSG_CMD_NOW_SHUTDOWN, Constant.WIFI_SEVER_URL, params, null, handler);
	}

	/**
	 * 本次连接时间
	 */
	public static void getConnectionTime(final Handler handler) {
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject jsonObject = JSONHelper.getConnectionTimeJSON();
		params.put("cmd", EscapeUnescape.escape(jsonObject.toString()));
		executeCmd(Constant.MSG_CMD_CONNECTION_TIME, Constant.WIFI_SEVER_URL, params, null, handler);
	}

	/**
	 * 已使用的流量
	 */
	public static void getFlowUsed(final Handler handler) {
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject jsonObject = JSONHelper.getFlowUsedJSON();
		params.put("cmd", EscapeUnescape.escape(jsonObject.toString()));
		executeCmd(Constant.MSG_CMD_FLOW_USED, Constant.WIFI_SEVER_URL, params, null, handler);
	}

	/**
	 * 测试连接输出的分数
	 */
	public static void getTestScore(final Handler handler) {
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject jsonObject = JSONHelper.getTestScoreJSON();
		params.put("cmd", EscapeUnescape.escape(jsonObject.toString()));
		executeCmd(Constant.MSG_CMD_TEST_SCORE, Constant.WIFI_SEVER_URL, params, null, handler);
	}
	
	/**
	 * 测试是否是后台路由器
	 */
	public static void checkWifi(final Handler handler) {
        HashMap<String, String> params = new HashMap<String, String>();
        // This sends the authorize command, so the router receives an auth request; the reply is
        // marked MSG_CMD_CHECK_WIFI.
        JSONObject jsonObject = JSONHelper.getApplyAuthJSON();
        params.put("cmd", EscapeUnescape.escape(jsonObject.toString()));
        executeCmd(Constant.MSG_CMD_CHECK_WIFI, Constant.WIFI_SEVER_URL, params, null, handler);
    }
	
	/**
	 * 网络请求通用方法
	 * 
	 * @param type
	 * @param url
	 * @param params
	 * @param headers
	 * @param handler
	 */
	private static void executeCmd(final int type, final String url, final HashMap<String, String> params, final HashMap<String, String> headers,
			final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				// The request runs synchronously on this worker thread, which keeps network work
				// off the handler's thread.
				HttpResult httpResult = HttpHelper.access(2, url, params, headers);
				Message msg = new Message();
				if (!httpResult.hasError()) {
					msg.what = type;
					// The body is read into a string before the client is destroyed, because the
					// response cannot be read after that.
					String result = (String) HttpHelper.getFormatContent(17, httpResult.response);
					HttpHelper.destroyHttpClient(httpResult.client);
					// 按照json对象进行读取
					try {
						// A null body gives the text "null", and unparsable text gives an error
						// string. In both cases what still carries the request code, so the
						// handler gets a String where a JSONObject is expected.
						if (result != null) {
							JSONObject resultJSON = new JSONObject(result);
							msg.obj = resultJSON;
						} else {
							msg.obj = "null";
						}
					} catch (JSONException e) {
						msg.obj = "非法的数据";
					}
				} else {
					// Every failure uses MSG_HTTP_FAIL in place of the type, so the caller cannot tell
					// which request failed.
					msg.what = Constant.MSG_HTTP_FAIL;
					msg.obj = httpResult.getErrorString();
				}
				// sendMessage queues the message on the handler's own looper, so handleMessage
				// runs on that thread rather than here.
				handler.sendMessage(msg);
			};
		}.start();
	}
}
