package com.oppo.usercenter.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.nearme.aidl.UserEntity;
import com.oppo.usercenter.opensdk.login.AccountLoginActivity;
import com.oppo.usercenter.sdk.helper.AccountPrefUtils;

import java.util.ArrayList;

/**
 * The SDK's facade: opens its login and registration pages for the caller, whose handler gets
 * the result, and answers from the saved login.
 */
public class AccountAgent {

	private static final String TAG = "AccountAgent";

	private static final String KEY_MESSENGER = "oppo.usecenter.intent.thirdpart_register_key";

	private static final String KEY_NAME_LIST = "extra_action_gamecenter_name_list_key";

	private static final String ACTION_REGISTER = "com.oppo.usercenter.opensdk_register";

	private static boolean sDebug;

	/**
	 * @param debug
	 *            log each request of the caller
	 */
	public static void init(Context context, boolean debug) {
		sDebug = debug;
	}

	/**
	 * A saved login goes straight to the handler; with none the login page opens.
	 */
	public static void reqAutoLogin(Context context, Handler handler, String appCode) {
		log("reqAutoLogin " + appCode);
		UserEntity user = AccountPrefUtils.getUserEntity(context);
		if (user != null) {
			handler.sendMessage(Message.obtain(handler, 0, user));
		} else {
			context.startActivity(createLoginIntent(context, handler));
		}
	}

	public static void reqQuickRegister(Context context, Handler handler, String appCode) {
		log("reqQuickRegister " + appCode);
		Intent intent = new Intent(ACTION_REGISTER);
		intent.setPackage(context.getPackageName());
		intent.putExtra(KEY_MESSENGER, new Messenger(handler));
		context.startActivity(intent);
	}

	/**
	 * Opens the login page with the given names beside the saved ones.
	 */
	public static void reqTokenForMultiAccount(Context context, Handler handler, String appCode,
			ArrayList<String> names) {
		log("reqTokenForMultiAccount " + appCode);
		Intent intent = createLoginIntent(context, handler);
		intent.putStringArrayListExtra(KEY_NAME_LIST, names);
		context.startActivity(intent);
	}

	public static void reqLogout(Context context) {
		AccountPrefUtils.clearData(context);
	}

	public static boolean isLogin(Context context, String appCode) {
		return AccountPrefUtils.getUserEntity(context) != null;
	}

	public static String getUserName(Context context, String appCode) {
		UserEntity user = AccountPrefUtils.getUserEntity(context);
		return user == null ? "" : user.getUserName();
	}

	public static String getToken(Context context, String appCode) {
		UserEntity user = AccountPrefUtils.getUserEntity(context);
		return user == null ? "" : user.getToken();
	}

	/**
	 * Null when no login is saved.
	 */
	public static AccountResult getAccountResult(Context context, String appCode) {
		UserEntity user = AccountPrefUtils.getUserEntity(context);
		if (user == null) {
			return null;
		}
		return new AccountResult(user.getUserName(), user.getUserName(), false, false, false);
	}

	private static Intent createLoginIntent(Context context, Handler handler) {
		Intent intent = new Intent(context, AccountLoginActivity.class);
		intent.putExtra(KEY_MESSENGER, new Messenger(handler));
		return intent;
	}

	private static void log(String msg) {
		if (sDebug) {
			Log.i(TAG, msg);
		}
	}
}
