package com.oppo.usercenter.opensdk;

import android.content.Context;

import com.oppo.usercenter.opensdk.util.GetResource;

/**
 * Local texts for the server's result codes (strings "error_code_CODE") and the SDK's status
 * codes (strings "error_status_CODE").
 */
public class ErrorStringProvider {

	/**
	 * "" when there is no local text for the code.
	 */
	public static String getErrorMsg(Context context, int code) {
		int resId = GetResource.getStringResource(context, "error_code_" + code);
		return resId > 0 ? context.getString(resId) : "";
	}

	/**
	 * The unknown-error text with the code when there is no local text for it.
	 */
	public static String getStatusErrorMsg(Context context, int code) {
		int resId = GetResource.getStringResource(context, "error_status_" + code);
		if (resId > 0) {
			return context.getString(resId);
		}
		return context.getString(GetResource.getStringResource(context, "error_unknown")) + " (" + code + ")";
	}
}
