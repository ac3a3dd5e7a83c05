/*
 * Carries the outcome of one HTTP call: an error code plus the response and client objects for the
 * caller to read and then release. A code of 0 means success and the negative constants name the
 * failure kinds. getErrorString turns a code into a user-facing Chinese message.
 */
package com.evtatra.wifi.util;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;

public class HttpResult {

	public static final int ERROR_NONE = 0;

	public static final int ERROR_UNSUPPORTED_ENCODING_EXCEPTION = -1;
	public static final int ERROR_CLIENT_PROTOCOL_EXCEPTION = -2;
	public static final int ERROR_CONNECT_TIMEOUT_EXCEPTION = -3;
	public static final int ERROR_IO_EXCEPTION = -4;
	// 连接到线程池超时
	public static final int ERROR_CONNECTION_POOL_TIMEOUT_EXCEPTION = -5;
	public static final int ERROR_UNKNOWN = -6;

	/**
	 * A field that is never set stays 0, which equals ERROR_NONE, so the result counts as success.
	 */
	public int error;

	public HttpResponse response;
	public HttpClient client;

	public boolean hasError() {
		// Only negative codes count as errors, so any positive value would also be treated as
		// success.
		return this.error < 0;
	}

	public String getErrorString() {
		String s = "";
		switch (this.error) {
		case ERROR_NONE:
			s = "没有错误";
			break;
		case ERROR_UNSUPPORTED_ENCODING_EXCEPTION:
			s = "不支持的编码格式";
			break;
		case ERROR_CLIENT_PROTOCOL_EXCEPTION:
			s = "客户端不支持的协议";
			break;
		case ERROR_CONNECT_TIMEOUT_EXCEPTION:
			s = "连接服务器超时，请稍候重试！";
			break;
		case ERROR_IO_EXCEPTION:
			s = "网络输入输出异常";
			break;
		case ERROR_CONNECTION_POOL_TIMEOUT_EXCEPTION:
			s = "连接到线程池超时，请稍候重试！";
			break;
		// This branch covers ERROR_UNKNOWN and any code not listed above.
		default:
			s = "连接过程中发生未知错误";
			break;
		}
		return s;
	}
}
