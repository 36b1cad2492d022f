package com.zm.cccharge.jsonrpc;

import android.util.Log;

import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 通过HTTP POST发起JSON-RPC调用
 */
public class JSONRPCClient {
	private static final String TAG = "jsonrpc";

	private String mUrl;
	private JSONRPCParams.Versions mVersion;
	/**
	 * Both timeouts are in milliseconds and default to 15 seconds.
	 */
	private int mConnectionTimeout = 15000;
	private int mSoTimeout = 15000;
	private String mEncoding = "UTF-8";
	private boolean mDebug = false;

	protected JSONRPCClient(String url, JSONRPCParams.Versions version) {
		mUrl = url;
		mVersion = version;
	}

	public static JSONRPCClient create(String url, JSONRPCParams.Versions version) {
		return new JSONRPCClient(url, version);
	}

	public void setConnectionTimeout(int timeout) {
		mConnectionTimeout = timeout;
	}

	public void setSoTimeout(int timeout) {
		mSoTimeout = timeout;
	}

	public void setEncoding(String encoding) {
		mEncoding = encoding;
	}

	public void setDebug(boolean debug) {
		mDebug = debug;
	}

	/**
	 * 调用method，返回应答中的result文本
	 */
	public String callString(String method, JSONObject params) throws JSONRPCException {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			JSONObject request = new JSONObject();
			// The id is random for each call and is not compared with the reply's id.
			request.put("id", UUID.randomUUID().hashCode());
			request.put("method", method);
			request.put("params", params);
			// Only VERSION_2 adds the jsonrpc member; other versions send id, method and params
			// alone.
			if (mVersion == JSONRPCParams.Versions.VERSION_2) {
				request.put("jsonrpc", "2.0");
			}
			if (mDebug) {
				Log.i(TAG, "request: " + request);
			}

			HttpParams httpParams = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, mConnectionTimeout);
			HttpConnectionParams.setSoTimeout(httpParams, mSoTimeout);
			HttpPost post = new HttpPost(mUrl);
			post.setEntity(new StringEntity(request.toString(), mEncoding));
			HttpResponse response = client.execute(post);
			int status = response.getStatusLine().getStatusCode();
			// A non-200 status fails before the body is read.
			if (status != HttpStatus.SC_OK) {
				throw new JSONRPCException("HTTP status " + status);
			}
			String body = EntityUtils.toString(response.getEntity(), mEncoding);
			if (mDebug) {
				Log.i(TAG, "response: " + body);
			}

			JSONObject reply = new JSONObject(body);
			// isNull is true both for a missing error member and for JSON null, so a reply with
			// "error": null counts as success.
			if (!reply.isNull("error")) {
				throw new JSONRPCException(reply.get("error").toString());
			}
			// getString throws on a missing result, which the general catch below wraps as a call
			// failure.
			return reply.getString("result");
		} catch (JSONRPCException e) {
			// Rethrown unchanged so its message is not wrapped a second time.
			throw e;
		} catch (Exception e) {
			throw new JSONRPCException("JSON-RPC call failed: " + method, e);
		} finally {
			// A new client is made for each call and shut down whatever the outcome.
			client.getConnectionManager().shutdown();
		}
	}
}
