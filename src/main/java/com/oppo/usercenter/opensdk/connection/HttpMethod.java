/*
 * Runs one blocking HTTP request. execute opens the connection, sets the method and the stored
 * headers, lets the subclass write the body, and then reads a 200 reply fully into memory. Every
 * exit path disconnects the connection.
 */
package com.oppo.usercenter.opensdk.connection;

import com.oppo.usercenter.opensdk.util.UcSdkUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request over HttpURLConnection. Subclasses name the method and write the body.
 */
public abstract class HttpMethod {

	private final String mUrl;
	/**
	 * Insertion order is kept, so headers go out in the order they were set. Setting the same key
	 * again replaces its value.
	 */
	private final Map<String, String> mRequestProperties = new LinkedHashMap<String, String>();

	protected HttpMethod(String url) {
		mUrl = url;
	}

	protected void onInitConnection(HttpURLConnection conn) {
		for (Map.Entry<String, String> property : mRequestProperties.entrySet()) {
			conn.setRequestProperty(property.getKey(), property.getValue());
		}
	}

	protected abstract void onDoOutput(HttpURLConnection conn) throws IOException;

	protected abstract String getMethodName();

	public void setRequestProperty(String key, String value) {
		mRequestProperties.put(key, value);
	}

	/**
	 * The body of a 200 reply, null on any other reply or failure.
	 */
	public byte[] execute() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			// The method and headers must be set before onDoOutput, because writing the body
			// connects, and after that they can no longer change.
			conn.setRequestMethod(getMethodName());
			onInitConnection(conn);
			onDoOutput(conn);
			// Any non-200 reply, including other 2xx codes, returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				UcSdkUtil.copyStream(in, out);
			} finally {
				// Closes the stream even when the copy throws.
				in.close();
			}
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on success, on a non-200 reply and on IOException alike.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
