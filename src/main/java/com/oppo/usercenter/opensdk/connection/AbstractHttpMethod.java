/*
 * Base for the request classes: each connection it initializes gets 30-second connect and read
 * timeouts, and by default no request body is written.
 */
package com.oppo.usercenter.opensdk.connection;

import java.io.IOException;
import java.net.HttpURLConnection;

public abstract class AbstractHttpMethod extends HttpMethod {

	/**
	 * 30 * 1000 = 30000 milliseconds, the unit HttpURLConnection timeouts use; the read timeout
	 * below is the same.
	 */
	public static final int DEFAULT_CONN_TIMEOUT = 30 * 1000;
	public static final int DEFAULT_READ_TIMEOUT = 30 * 1000;

	protected AbstractHttpMethod(String url) {
		super(url);
	}

	@Override
	protected void onInitConnection(HttpURLConnection conn) {
		super.onInitConnection(conn);
		conn.setConnectTimeout(DEFAULT_CONN_TIMEOUT);
		conn.setReadTimeout(DEFAULT_READ_TIMEOUT);
	}

	@Override
	protected void onDoOutput(HttpURLConnection conn) throws IOException {
		// do nothing for a get request, subclass should
		// override this
	}
}
