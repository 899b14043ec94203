/*
 * Reads the app's own package data: meta-data values by name and the version code and name. Each
 * lookup returns a default instead of throwing.
 */
package com.oppo.usercenter.opensdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's key and secret come from the manifest's meta-data UC_APPKEY and UC_APPSECRET.
 */
public class ApkInfoHelper {

	public static String getAppKey(Context context) {
		return getMetaData(context, "UC_APPKEY");
	}

	public static String getAppSecret(Context context) {
		return getMetaData(context, "UC_APPSECRET");
	}

	/**
	 * "" when the value is missing; a number is given as its text.
	 */
	private static String getMetaData(Context context, String name) {
		try {
			// GET_META_DATA is needed, or metaData comes back empty.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			// metaData is null when the manifest declares no meta-data at all.
			Object value = bundle == null ? null : bundle.get(name);
			// String.valueOf turns a number read from the manifest into text, e.g. an integer
			// 12345 becomes "12345".
			return value == null ? "" : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}

	public static int getVersionCode(Context context) {
		try {
			return getPackageInfo(context).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 0 stands for an unknown version code.
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return getPackageInfo(context).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}
}
