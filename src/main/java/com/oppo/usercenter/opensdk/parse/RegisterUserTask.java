/*
 * Creates the account. It sends mobile, password, ciphertext, verifyCode and authCode from the
 * first RegisterUserParams as RSA-encrypted JSON to URL_REGISTER_USER and parses the UTF-8 reply
 * into a RegisterUserResult for the listener. Only params[0] is read. After parsing,
 * doInBackground copies initPswd into result.password. The activity passes that value to autoLogin
 * on success, and to the login page when auto-login fails.
 */
package com.oppo.usercenter.opensdk.parse;

import com.oppo.usercenter.opensdk.UCURLProvider;
import com.oppo.usercenter.opensdk.connection.PostMethod;
import com.oppo.usercenter.opensdk.register.AccountRegisterListener;
import com.oppo.usercenter.opensdk.security.RsaCoder;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册用户task
 * 
 */
public class RegisterUserTask extends
		AsyncTaskCompat<RegisterUserTask.RegisterUserParams, Void, RegisterUserTask.RegisterUserResult> {

	private AccountRegisterListener mRegisterListener;

	public RegisterUserTask(AccountRegisterListener registerListener) {
		mRegisterListener = registerListener;
	}

	@Override
	protected RegisterUserResult doInBackground(RegisterUserParams... params) {
		if (isCancel || params == null || params.length <= 0) {
			return null;
		}

		PostMethod postMethod = new PostMethod(UCURLProvider.URL_REGISTER_USER);
		postMethod.setEntity(getEntity(params));
		byte[] resultBuff = postMethod.execute();
		if (resultBuff != null && resultBuff.length > 0) {
			try {
				String jsonResult = new String(resultBuff, "UTF-8");
				RegisterUserResult result = parseJsonToResult(jsonResult);
				if (result != null) {
					// The server receives param.password, but the result carries initPswd; the
					// later login uses this copied value.
					result.password = params[0].initPswd;
				}
				return result;

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * postEntity:{"mobile":"","password":"",
	 * "ciphertext":"","verifyCode":"","authCode":""}，RSA加密后提交
	 */
	@Override
	protected String getEntity(RegisterUserParams... params) {
		// An empty array or a null first element yields a null body.
		if (params != null && params.length > 0) {
			RegisterUserParams param = params[0];
			if (param != null) {
				
				try {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("mobile",
							param.mobile);
					jsonObj.put("password",
							param.password);

					jsonObj.put("ciphertext",
							param.ciphertext);
					jsonObj.put("verifyCode",
							param.verifyCode);
                    jsonObj.put("authCode",
                    		param.authCode);
					//加密
					return RsaCoder.encrypt(jsonObj.toString(), UCURLProvider.Key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	@Override
	protected RegisterUserResult parseJsonToResult(String json) {
		try {
			// A JSONException from unwrapping or parsing is caught and turns into a null result.
			String parseJson = super.parserServerResult(json);
			return JsonParseToObject.parseRegisterUserResult(parseJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(RegisterUserResult result) {
		super.onPostExecute(result);
		// Nothing is reported after cancellation or without a listener.
		if (!isCancel && mRegisterListener != null) {
			mRegisterListener.onRegUserCompeleted(result);
		}
	}

	/**
	 * Holds the input for one registration request: getEntity reads five fields and doInBackground
	 * reads initPswd.
	 */
	public static class RegisterUserParams {
		public String mobile; //手机
		public String password;//密码
		public String initPswd;//要传给回调函数
		public String ciphertext;//校验码
		public String verifyCode; //校验结果 verifyCode
		public String authCode;
	}

	/**
	 * On success, username and password feed autoLogin. If login fails, ssoid, username, password
	 * and verifyCode fill the RegSuccessEntity given to the login page.
	 */
	public static class RegisterUserResult {
		public int result;// 请求结果以错误码表示
		public String resultMsg; // 错误描述
		public String mobile; // 注册手机
		public String ssoid;// 用户ID
		public String verifyCode;// 验证码
		public String password; //密码
		public String username;
	}

}
