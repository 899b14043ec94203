/*
 * GET request that keeps the base 30-second timeouts, turns on reading the response, and writes no
 * body because it inherits the empty onDoOutput.
 */
package com.oppo.usercenter.opensdk.connection;

import java.net.HttpURLConnection;

public class GetMethod extends AbstractHttpMethod {

	public static final String METHOD_NAME = "GET";

	public GetMethod(String url) {
		super(url);
	}

	@Override
	protected void onInitConnection(HttpURLConnection conn) {
		super.onInitConnection(conn);
		conn.setDoInput(true);
	}

	@Override
	protected String getMethodName() {
		return METHOD_NAME;
	}
}
