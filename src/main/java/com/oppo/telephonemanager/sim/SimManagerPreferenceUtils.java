/*
 * Stores and reads one integer platform code in the app's default SharedPreferences, under a
 * single fixed key.
 */
package com.oppo.telephonemanager.sim;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Keeps the detected platform in preferences.
 */
public class SimManagerPreferenceUtils {

	/**
	 * The two values that may be stored; 0 is kept free for "nothing saved".
	 */
	public static final int STATISTICS_PLATFORM_MTK = 1;
	public static final int STATISTICS_PLATFORM_QUALCOMM = 2;

	private static final String KEY_MOBILE_PLATFORM = "key_mobile_platform";

	/**
	 * 0 when no platform is saved.
	 */
	public static int getMobileFlatForm(Context context) {
		// Any code other than 1 or 2 is returned exactly as it was stored.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_MOBILE_PLATFORM, 0);
	}

	public static void setMobileFlatForm(Context context, int platform) {
		// commit writes synchronously, so a read straight after sees the new value.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt(KEY_MOBILE_PLATFORM, platform).commit();
	}
}
