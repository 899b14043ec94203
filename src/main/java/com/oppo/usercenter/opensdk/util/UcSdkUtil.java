/*
 * Static helpers for the keyboard, MD5, the network check, the SIM number, stream copying and
 * UTF-8 conversion.
 */
package com.oppo.usercenter.opensdk.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.oppo.usercenter.opensdk.widget.CustomToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;

public class UcSdkUtil {

	/**
	 * Looked up once and reused by both conversions.
	 */
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	public static void hideSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Hiding goes through the window token of the view, so the view must be attached to a
		// window.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void hideSoftInput(Activity activity) {
		// With no focused view there is no keyboard to hide, so nothing happens.
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			hideSoftKeyboard(focus);
		}
	}

	/**
	 * Lower-case hex of the MD5 digest.
	 */
	public static String getMD5(byte[] data) {
		return DigestUtils.md5Hex(data);
	}

	/**
	 * Shows the network error toast and returns true when there is no connection.
	 */
	public static boolean showNetWorkError(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null NetworkInfo means no active network. Both that case and a network that is present
		// but not connected fall through to the toast.
		if (info != null && info.isConnected()) {
			return false;
		}
		CustomToast.showToast(context, GetResource.getStringResource(context, "toast_net_error"));
		return true;
	}

	/**
	 * The SIM's own number, "" when it has none.
	 */
	public static String getLocalPhoneNO(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// Returns null when the SIM has no number stored.
			String number = tm.getLine1Number();
			return number == null ? "" : number;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		// For example, a 10000-byte stream copies in reads of at most 4096 bytes, such as 4096,
		// 4096 and 1808.
		byte[] buffer = new byte[4096];
		int count;
		// Stops at end of stream (-1) and closes neither stream, which the caller owns.
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}

	public static boolean isNullOrEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	public static byte[] getUTF8Bytes(String text) {
		// Throws NullPointerException on null text.
		return text.getBytes(UTF_8);
	}

	public static String getUTF8String(byte[] data) {
		return new String(data, UTF_8);
	}
}
