/*
 * Requests a login verification code for an account. doInBackground posts loginName, appKey and
 * sign from the first LoginVerifyCodeParam to the verify-code URL, then decodes the UTF-8 reply
 * through JsonParseToObject.parseLoginVCodeResult. onPostExecute passes the result, or null on any
 * failure, to the LoginVerifyCodeListener unless the task was cancelled.
 */
package com.oppo.usercenter.opensdk.parse;

import android.content.Context;

import com.oppo.usercenter.opensdk.ErrorStringProvider;
import com.oppo.usercenter.opensdk.UCURLProvider;
import com.oppo.usercenter.opensdk.connection.PostMethod;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *登陆时输入验证码的异步任务
 *
 */
public class LoginVerifyCodeTask
		extends
		AsyncTaskCompat<LoginVerifyCodeTask.LoginVerifyCodeParam, Void, LoginVerifyCodeTask.LoginVerifyCodeResult> {

	private LoginVerifyCodeListener mVCodeListener = null;

	//获取登陆验证码的参数
	public static class LoginVerifyCodeParam {
		public String loginName;
		public String appKey;
		public String sign;
	}

	//获取登陆验证码的结果
	public static class LoginVerifyCodeResult {
		public int resultCode;
		public String resultMsg;
		public String verifyCodeImage;
		public int verifyCodeLen;
		
		/**
		 * Builds a result for a failure without a server reply. resultMsg comes from
		 * ErrorStringProvider for errorCode, while verifyCodeImage stays null and verifyCodeLen
		 * stays 0.
		 */
		public static LoginVerifyCodeResult createErrorObject(Context context,
				int errorCode, String errorMessage) {
			LoginVerifyCodeResult rlt = new LoginVerifyCodeResult();
			rlt.resultCode = errorCode;
			rlt.resultMsg = ErrorStringProvider.getErrorMsg(context, errorCode);
			return rlt;
		}
	}

	public interface LoginVerifyCodeListener {

		public void onVerifyCodeCompeleted(LoginVerifyCodeResult result);
	}

	public LoginVerifyCodeTask(LoginVerifyCodeListener mListener) {
		super();
		mVCodeListener = mListener;
	}

	@Override
	protected String getEntity(LoginVerifyCodeParam... objects) {
		// A null array, an empty array or a null first element yields a null body. A JSONException
		// from put is only logged and also yields null.
		if (objects == null || objects.length <= 0 || objects[0] == null) {
			return null;
		}
		JSONObject entity = new JSONObject();
		try {
			LoginVerifyCodeParam param = objects[0];
			entity.put("loginName", param.loginName);
			entity.put("appKey", param.appKey);
			entity.put("sign", param.sign);
			return entity.toString();
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	protected LoginVerifyCodeResult doInBackground(LoginVerifyCodeParam... params) {
		// Only cancellation and a missing or empty params array stop the request here. A null
		// params[0] still reaches getEntity, which returns null for it.
		if (isCancel || params == null || params.length <= 0) {
			return null;
		}
		PostMethod controller = new PostMethod(UCURLProvider.URL_LOGIN_VERIFY_CODE);
		controller.setEntity(getEntity(params));

		byte[] response = controller.execute();

		// A null or empty response skips decoding and ends as a null result.
		if (response != null && response.length > 0) {
			try {
				String s = new String(response, "UTF-8");
				return parseJsonToResult(s);
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected LoginVerifyCodeResult parseJsonToResult(String jsonStr) {
		try {
			return JsonParseToObject.parseLoginVCodeResult(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(LoginVerifyCodeResult result) {
		super.onPostExecute(result);
		// Runs only when not cancelled and a listener was given. A null result is passed through
		// as-is.
		if (!isCancel && mVCodeListener != null) {
			mVCodeListener.onVerifyCodeCompeleted(result);
		}
	}

}
