/*
 * Saves, reads and clears one login in the private preferences file. A login counts as present
 * only when its token is non-empty.
 */
package com.oppo.usercenter.sdk.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nearme.aidl.UserEntity;

/**
 * Keeps the saved login in its own SharedPreferences file.
 */
public class AccountPrefUtils {

	/**
	 * A separate file, so clearData removes only these keys.
	 */
	private static final String PREF_NAME = "usercenter_account";
	private static final String KEY_RESULT_CODE = "result_code";
	private static final String KEY_RESULT_MSG = "result_msg";
	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_TOKEN = "token";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void saveUserEntity(Context context, UserEntity user) {
		// commit writes synchronously. A null value passed to putString removes that key.
		getPreferences(context).edit().putInt(KEY_RESULT_CODE, user.getResultCode())
				.putString(KEY_RESULT_MSG, user.getResultMsg())
				.putString(KEY_USER_NAME, user.getUserName())
				.putString(KEY_TOKEN, user.getToken()).commit();
	}

	/**
	 * Returns null when no login with a token is saved.
	 */
	public static UserEntity getUserEntity(Context context) {
		SharedPreferences preferences = getPreferences(context);
		// The token alone decides whether a saved login exists.
		String token = preferences.getString(KEY_TOKEN, null);
		// An empty token counts as no login too, e.g. after a save with token "".
		if (TextUtils.isEmpty(token)) {
			return null;
		}
		// The defaults 0 and "" only apply if the other keys are missing.
		return new UserEntity(preferences.getInt(KEY_RESULT_CODE, 0),
				preferences.getString(KEY_RESULT_MSG, ""),
				preferences.getString(KEY_USER_NAME, ""), token);
	}

	public static void clearData(Context context) {
		getPreferences(context).edit().clear().commit();
	}
}
