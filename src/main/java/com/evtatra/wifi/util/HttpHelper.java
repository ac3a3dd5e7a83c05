/*
 * Builds a new client for every request, with a 5-second connect timeout and a 10-second read
 * timeout. It sends either a UTF-8 form POST (access) or a GET with an optional byte range
 * (download). The client, and then the response or an error code, are stored in an HttpResult, and
 * no exception leaves access or download. Callers read the body with getFormatContent and pass
 * result.client to destroyHttpClient, which shuts down that client's connections.
 */
package com.evtatra.wifi.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * HTTP access over the org.apache.http client. Failures come back as HttpResult error codes.
 */
public class HttpHelper {
	private static final String TAG = "HttpHelper";

	/** 连接超时 */
	private static final int CONNECT_TIME_OUT = 5 * 1000;
	/** 读取超时 */
	private static final int SO_TIME_OUT = 10 * 1000;

	/**
	 * A new client per call means that requests share no connections and no cookie store.
	 */
	private static HttpClient createHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		// The connect timeout limits connection setup. The socket timeout limits each wait for
		// data, not the whole transfer.
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIME_OUT);
		return new DefaultHttpClient(httpParams);
	}

	/**
	 * type 2 posts params as a UTF-8 form; headers are added when not null.
	 */
	public static HttpResult access(int type, String url, HashMap<String, String> params, HashMap<String, String> headers) {
		// This result is returned even when the request fails; error is then set and response
		// stays unset.
		HttpResult result = new HttpResult();
		try {
			HttpPost post = new HttpPost(url);
			ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// params must not be null, because its entries are read unconditionally. An empty map
			// posts an empty form.
			for (Map.Entry<String, String> param : params.entrySet()) {
				pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
			}
			// If encoding the pairs throws UnsupportedEncodingException, the catch below records
			// it and no request is sent.
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					post.addHeader(header.getKey(), header.getValue());
				}
			}
			// execute fills result.client, and then either result.response or result.error.
			execute(result, post);
		} catch (UnsupportedEncodingException e) {
			result.error = HttpResult.ERROR_UNSUPPORTED_ENCODING_EXCEPTION;
		}
		return result;
	}

	/**
	 * GET from startPos on; a Range header is sent only when startPos is above 0.
	 */
	public static HttpResult download(String url, int startPos) {
		HttpResult result = new HttpResult();
		HttpGet get = new HttpGet(url);
		// With startPos 1000 the header reads "bytes=1000-", which asks for byte 1000 to the end;
		// the test expects a 206 reply. A startPos of 0 or less sends a plain GET.
		if (startPos > 0) {
			get.addHeader("Range", "bytes=" + startPos + "-");
		}
		execute(result, get);
		return result;
	}

	private static void execute(HttpResult result, HttpUriRequest request) {
		// The client is stored before the request is sent, so the caller can shut it down even
		// when the request fails.
		result.client = createHttpClient();
		try {
			// The specific exceptions are caught first because they are all IOException
			// subclasses; a refused connection or an unknown host ends as ERROR_IO_EXCEPTION.
			result.response = result.client.execute(request);
		} catch (ClientProtocolException e) {
			result.error = HttpResult.ERROR_CLIENT_PROTOCOL_EXCEPTION;
		} catch (ConnectionPoolTimeoutException e) {
			result.error = HttpResult.ERROR_CONNECTION_POOL_TIMEOUT_EXCEPTION;
		} catch (ConnectTimeoutException e) {
			result.error = HttpResult.ERROR_CONNECT_TIMEOUT_EXCEPTION;
		} catch (IOException e) {
			result.error = HttpResult.ERROR_IO_EXCEPTION;
		} catch (Exception e) {
			result.error = HttpResult.ERROR_UNKNOWN;
		}
	}

	/**
	 * The body as UTF-8 text, or null when there is none.
	 */
	public static Object getFormatContent(int type, HttpResponse response) {
		// Returns null both when there is no entity and when reading it fails, so null alone does
		// not tell the two apart.
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			return null;
		}
		try {
			// The entity's declared charset is used when it has one, and UTF-8 otherwise. Reading
			// consumes the stream, so a body can be read only once.
			return EntityUtils.toString(entity, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	public static void destroyHttpClient(HttpClient client) {
		// Null is ignored; shutting down the manager closes every connection this client holds.
		if (client != null) {
			client.getConnectionManager().shutdown();
		}
	}
}
