/*
 * Performs an account login. doInBackground serialises the first LoginParams through getEntity and
 * posts it to the login URL, then decodes the UTF-8 reply with JsonParseToObject.parseLoginResult.
 * When the result code is 1001, it records the account name and token in preferences before
 * returning. onPostExecute passes whatever came back, including null for a missing, empty or
 * unparsable response, to the AccountLoginListener unless the inherited isCancel flag is set.
 */
package com.oppo.usercenter.opensdk.parse;

import android.content.Context;
import android.util.Log;

import com.nearme.aidl.UserEntity;
import com.oppo.usercenter.opensdk.UCURLProvider;
import com.oppo.usercenter.opensdk.connection.PostMethod;
import com.oppo.usercenter.opensdk.login.AccountLoginListener;
import com.oppo.usercenter.opensdk.util.SPreferenceHelper;
import com.oppo.usercenter.sdk.helper.AccountPrefUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAccountTask extends
		AsyncTaskCompat<LoginAccountTask.LoginParams, Void, LoginAccountTask.LoginResult> {

	/**
	 * Used only for the preference writes that follow a login with result code 1001.
	 */
	private final Context mContext;
	private AccountLoginListener mLoginListener = null;

	public LoginAccountTask(Context context, AccountLoginListener listener) {
		this.mContext = context;
		this.mLoginListener = listener;
	}

	//登陆参数
	public static class LoginParams {
		/**
		 * All six fields are copied into the request body by getEntity. isVerifyCode is sent as a
		 * string even though LoginResult reads it back as an int.
		 */
		public String loginName;
		public String passWord;
		public String appKey;
		public String sign;
		public String isVerifyCode;
		public String verifyCode;
	}
	
	//登陆结果
	public static class LoginResult {
		public int resultCode;//登陆返回码
		public String resultMsg;//登陆返回结果信息
		public String token;//登陆的时后的用户验证token
		public String userName;//登陆成功后的用户名
		public String nextTime;//登陆失败时，限制登陆的时间
		public int isVerifyCode;//登陆失败时，是否需要输入验证码
		public int verifyCodeLen;//登陆失败时，需要输入验证码的时候提供的验证码长度
		public String verifyCode;//登陆失败时，需要输入验证码的时候提供的验证码的标识
	}
	
	@Override
	protected LoginResult doInBackground(LoginParams... params) {
		// Only params[0] is used. A cancelled task, or missing params, returns null without any
		// network call.
		if (isCancel || params == null || params.length <= 0
				|| params[0] == null) {
			return null;
		}
		PostMethod postmethod = new PostMethod(
				UCURLProvider.URL_ACCOUNT_LOGIN);
		postmethod.setEntity(getEntity(params));

		byte[] str = postmethod.execute();
		// A null or zero-length body from execute is treated as a failure and falls through to
		// return null.
		if (str != null && str.length > 0) {
			try {
				String s = new String(str, "UTF-8");
				LoginResult res = parseJsonToResult(s);
				// Account data is persisted only for resultCode 1001. The account list gets the
				// userName, then AccountPrefUtils is cleared and given a UserEntity built from the
				// parsed userName and token. Any other code returns the parsed result without
				// touching preferences.
				if (res != null && res.resultCode == 1001) {
					UserEntity user = new UserEntity(30001001, "login success",
							res.userName, res.token);
					SPreferenceHelper.setAccountList(mContext, res.userName);
					AccountPrefUtils.clearData(mContext);
					AccountPrefUtils.saveUserEntity(mContext, user);
				}
				return res;

			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected String getEntity(LoginParams... params) {
		if (params == null || params.length <= 0 || params[0] == null) {
			return null;
		}
		// JSONObject.put with a null value removes the key, so an unset field such as verifyCode
		// is simply absent from the body rather than sent as null.
		JSONObject entity = new JSONObject();
		try {
			LoginParams param = params[0];
			entity.put("loginName", param.loginName);
			entity.put("passWord", param.passWord);
			entity.put("appKey", param.appKey);
			entity.put("sign", param.sign);
			entity.put("isVerifyCode", param.isVerifyCode);
			entity.put("verifyCode", param.verifyCode);
			return entity.toString();
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	protected LoginResult parseJsonToResult(String jsonStr) {
		try {
			// the response carries the login token, so its body is not logged
			Log.e("UC_OPEN_SDK",
					" LoginResult received");
			return JsonParseToObject.parseLoginResult(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(LoginResult result) {
		super.onPostExecute(result);
		// The listener receives null as well as real results, so it must handle the failure case.
		// Nothing is delivered once the task is cancelled.
		if (!isCancel && mLoginListener != null) {
			mLoginListener.onLoginCompeleted(result);
		}
	}
}
