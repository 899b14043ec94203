/*
 * Checks a phone number at the start of registration. The task posts the account as JSON,
 * RSA-encrypted with UCURLProvider.Key, to URL_CHECK_PHONE_NUMBER, parses the UTF-8 reply and
 * hands the result to the listener together with mToNextStep. Set mToNextStep with
 * setNextStepValue before the task runs. It tells the activity either to open the code page, or to
 * stay, refresh the code fragment's result and restart its timers.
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
 * 注册时校验手机号码task
 * 
 */
public class RegisterMobileCheckTask extends
		AsyncTaskCompat<String, Void, RegisterMobileCheckTask.RegisterCheckMobileResult> {

	private AccountRegisterListener mRegisterListener;
	/**
	 * Defaults to false, so unless setNextStepValue(true) is called the activity treats a 1001
	 * reply as a resend and keeps the current page.
	 */
	private boolean mToNextStep = false;

	public RegisterMobileCheckTask(AccountRegisterListener registerListener) {
		mRegisterListener = registerListener;
	}

	public void setNextStepValue(boolean toNext) {
		mToNextStep = toNext;
	}

	@Override
	protected RegisterCheckMobileResult doInBackground(String... params) {
		// A null result is passed to the listener as null, as are an empty reply and a parse
		// failure.
		if (isCancel || params == null || params.length <= 0) {
			return null;
		}

		PostMethod postMethod = new PostMethod(UCURLProvider.URL_CHECK_PHONE_NUMBER);
		postMethod.setEntity(getEntity(params));
		byte[] resultBuff = postMethod.execute();
		if (resultBuff != null && resultBuff.length > 0) {
			try {
				String jsonResult = new String(resultBuff, "UTF-8");
				RegisterCheckMobileResult result = parseJsonToResult(jsonResult);
				// The mobile is set from params[0], overwriting any value the parser filled in.
				if (result != null) {
					// 获取注册手机
					result.mobile = params[0];
				}
				return result;

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * postEntity:{"account":""}，RSA加密后提交
	 */
	@Override
	protected String getEntity(String... params) {
		// Only params[0] is sent, under the key "account"; an empty array yields a null body.
		if (params != null && params.length > 0) {
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("account", params[0]);
				//加密
				return RsaCoder.encrypt(jsonObj.toString(), UCURLProvider.Key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected RegisterCheckMobileResult parseJsonToResult(String json) {
		try {
			// A JSONException is caught here, so a malformed reply becomes null.
			String parseJson = super.parserServerResult(json);
			return JsonParseToObject.parseCheckMoblieResult(parseJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(RegisterCheckMobileResult result) {
		super.onPostExecute(result);
		if (!isCancel && mRegisterListener != null) {
			// Passes the flag as it stands when the task completes, not when it started.
			mRegisterListener.onMoblieCheckCompeleted(result, mToNextStep);
		}
	}

	/**
	 * Serializable so the activity can put it into a Bundle under "reginfo" for the code page.
	 */
	public static class RegisterCheckMobileResult implements Serializable {
		private static final long serialVersionUID = 5647950233298681684L;

		public int result;// 请求结果以错误码表示
		public String resultMsg;// 错误描述
		public String verifyCode; // 服务器校验手机号码和短信，根据结果返回的验证凭据
		public String mobile;// 注册手机
		public int codeLen;// 验证短信长度
		public int deadline;// 验证短信有效期
	}

}
