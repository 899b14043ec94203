/*
 * Checks the SMS code during registration. The task posts the code and auth code as JSON,
 * RSA-encrypted with UCURLProvider.Key, to URL_CHECK_SMS_CODE in the background and hands the
 * parsed result to the listener when it completes. doInBackground builds the body with getEntity,
 * decodes the reply as UTF-8 and runs parseJsonToResult, then copies the mobile and auth code from
 * the caller's inputs into the result. The params are positional: mobile, SMS code, auth code.
 */
package com.oppo.usercenter.opensdk.parse;

import com.oppo.usercenter.opensdk.UCURLProvider;
import com.oppo.usercenter.opensdk.connection.PostMethod;
import com.oppo.usercenter.opensdk.register.AccountRegisterListener;
import com.oppo.usercenter.opensdk.security.RsaCoder;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册时校验短信验证码task
 * 
 */
public class RegisterCodeCheckTask extends
		AsyncTaskCompat<String, Void, RegisterCodeCheckTask.RegisterCheckCodeResult> {

	/**
	 * Receives the result in onPostExecute, which can be null.
	 */
	private AccountRegisterListener mRegisterListener;

	public RegisterCodeCheckTask(AccountRegisterListener registerListener) {
		mRegisterListener = registerListener;
	}

	@Override
	protected RegisterCheckCodeResult doInBackground(String... params) {
		// The null returned here reaches the listener like an empty reply or a parse failure,
		// unless the task was cancelled.
		if (isCancel || params == null || params.length <= 0) {
			return null;
		}

		PostMethod postMethod = new PostMethod(UCURLProvider.URL_CHECK_SMS_CODE);
		postMethod.setEntity(getEntity(params));
		byte[] resultBuff = postMethod.execute();
		if (resultBuff != null && resultBuff.length > 0) {
			try {
				String jsonResult = new String(resultBuff, "UTF-8");
				RegisterCheckCodeResult result = parseJsonToResult(jsonResult);
				// mobile and regautoCode come from the request inputs, not from the reply, so the
				// activity can pass them to the password step.
				if (result != null) {
					// 获取注册手机
					result.mobile = params[0];

					result.regautoCode = params[2];
				}
				return result;

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * postEntity:{"verifyCode":"","authCode":""}，RSA加密后提交
	 */
	@Override
	protected String getEntity(String... params) {
		// All three params are needed; with fewer, no body is built and null is returned.
		if (params != null && params.length >= 3) {
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("verifyCode", params[1]);
				jsonObj.put("authCode", params[2]);
				//加密
				return RsaCoder.encrypt(jsonObj.toString(), UCURLProvider.Key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected RegisterCheckCodeResult parseJsonToResult(String json) {
		try {
			// A JSONException from unwrapping or parsing is caught, so a malformed reply yields a
			// null result instead of an exception.
			String parseJson = super.parserServerResult(json);
			return JsonParseToObject.parseCheckCodeResult(parseJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(RegisterCheckCodeResult result) {
		super.onPostExecute(result);
		// The listener is called only when the task was not cancelled and a listener was given.
		if (!isCancel && mRegisterListener != null) {
			mRegisterListener.onCodeCheckCompeleted(result);
		}
	}

	public static class RegisterCheckCodeResult implements Serializable {
		private static final long serialVersionUID = 3603147364108524636L;

		public int result;// 请求结果以错误码表示
		public String resultMsg;// 错误描述
		public String verifyCode; // 服务器校验手机号码和短信，根据结果返回的验证凭据
		public String mobile; // 注册手机
		public String regautoCode;// 提交的authCode
	}
}
