/*
 * POST request whose body is an HttpEntity held between setup and sending. The caller sets the
 * body with one of the setEntity overloads: a ready entity, UTF-8 text, or UTF-8 form fields.
 * onDoOutput then copies that entity's content stream into the connection's output stream.
 */
package com.oppo.usercenter.opensdk.connection;

import com.oppo.usercenter.opensdk.util.UcSdkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public class PostMethod extends AbstractHttpMethod {

	public static final String METHOD_NAME = "POST";
	/**
	 * Null until a setEntity call stores an entity; while it is null, onDoOutput writes nothing.
	 */
	private HttpEntity mHttpEntity;

	public PostMethod(String url) {
		super(url);
	}

	@Override
	protected void onInitConnection(HttpURLConnection conn) {
		super.onInitConnection(conn);
		conn.setUseCaches(false);
		conn.setDoInput(true);
		conn.setDoOutput(true);
	}

	@Override
	protected String getMethodName() {
		return METHOD_NAME;
	}

	public void setEntity(HttpEntity entity) {
		mHttpEntity = entity;
	}

	public void setEntity(String content) {
		// Null or empty text leaves any earlier entity in place rather than clearing it.
		if (content != null && content.length() > 0) {
			try {
				mHttpEntity = new StringEntity(content, HTTP.UTF_8);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	public void setEntity(List<NameValuePair> params) {
		// A null or empty list likewise keeps the previous entity.
		if (params != null && !params.isEmpty()) {
			try {
				mHttpEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDoOutput(HttpURLConnection conn) throws IOException {
		super.onDoOutput(conn);
		if (mHttpEntity == null)
			return;

		try {
			InputStream in = mHttpEntity.getContent();
			OutputStream out = conn.getOutputStream();
			try {
				UcSdkUtil.copyStream(in, out);
			} finally {
				in.close();
				out.close();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			throw new IOException();
		}
	}
}
