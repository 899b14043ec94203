/*
 * Checks the password format and, when it fails, tells the user with a toast.
 */
package com.oppo.usercenter.opensdk.util;

import android.content.Context;

import com.oppo.usercenter.opensdk.PatternFactory;
import com.oppo.usercenter.opensdk.widget.CustomToast;

public class StringUtil {

	/**
	 * 6 to 16 letters, digits or underscores; otherwise the format toast shows.
	 */
	public static boolean isPswFormat(String psw, Context context) {
		// For example, "abc_12" passes, "abc-123" fails on the hyphen, and a 17-character password
		// fails on length.
		if (PatternFactory.create("^[a-zA-Z0-9\\_]{6,16}$").matcher(psw).find()) {
			return true;
		}
		// Has the side effect of showing the toast on each failed check.
		CustomToast.showToast(context,
				GetResource.getStringResource(context, "toast_register_password_format_error"));
		return false;
	}
}
