/*
 * Checks a security code the user entered during password recovery.
 * CheckSecurityAutoCodeParam.toString builds the JSON body, and getEntity passes that string
 * through RsaCoder.encrypt. doInBackground posts it to the check-code URL, decodes the UTF-8 reply
 * and parses it. It then attaches the original parameter to the result, so the listener can see
 * which token and codes were checked. onPostExecute forwards the result, which may be null, unless
 * the task was cancelled or has no listener.
 */
package com.oppo.usercenter.opensdk.parse;

import android.util.Log;

import com.oppo.usercenter.opensdk.UCURLProvider;
import com.oppo.usercenter.opensdk.connection.PostMethod;
import com.oppo.usercenter.opensdk.findpsw.AccountFindPswListener;
import com.oppo.usercenter.opensdk.security.RsaCoder;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证安全验证码的task
 * */
public class FindPswSmsVerifyTask extends AsyncTaskCompat<FindPswSmsVerifyTask.CheckSecurityAutoCodeParam, Void, FindPswSmsVerifyTask.CheckSecurityAutoCodeResult> {
	private AccountFindPswListener mListener;
	
	public static class CheckSecurityAutoCodeResult {
		public int result;
		public String resultMsg;
		
		public String verifyCode;
		
		/**
		 * Set by doInBackground on every non-null result, so it is never null when the listener
		 * gets a result.
		 */
		public CheckSecurityAutoCodeParam param; // 请求的参数
		
		public int getResult() {
			return result;
		}
		
		public String getResultMsg() {
			return resultMsg;
		}
	}
	
	public static class CheckSecurityAutoCodeParam {
		public String token; // 安全验证Token
		public String verifyCode;
		public String authCode;
		
		@Override
		public String toString() {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("token", token);
				jsonObject.put("verifyCode", verifyCode);
				jsonObject.put("authCode", authCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject.toString();
		}
	}
	
	public FindPswSmsVerifyTask(AccountFindPswListener listener) {
		mListener = listener;
	}

	/**
	 * With this constructor no listener is set, and onPostExecute reports nothing.
	 */
	public FindPswSmsVerifyTask() {
	}

	@Override
	protected String getEntity(CheckSecurityAutoCodeParam... params) {
		// There is no try block here; the body is the encrypted toString output, so a null
		// params[0] throws instead of giving a null entity.
		String paramsStr = params[0].toString();
		return RsaCoder.encrypt(paramsStr, UCURLProvider.Key);
	}

	@Override
	protected CheckSecurityAutoCodeResult parseJsonToResult(String json) {
		try {
			String result = parserServerResult(json);
			Log.e("UC_OPEN_SDK", " CheckSecurityAutoCodeResult received");
			return JsonParseToObject.parseVerifyBySmsCodeResult(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected CheckSecurityAutoCodeResult doInBackground(CheckSecurityAutoCodeParam... params) {
		// Returns null without any request when the task is cancelled or no parameter was passed.
		if (!isCancel && params != null && params.length > 0) {
			PostMethod method = new PostMethod(UCURLProvider.URL_FINDPSW_CHECK_CODE);
			method.setEntity(getEntity(params));
			byte[] buff = method.execute();
			if (buff != null && buff.length > 0) {
				try {
					String str = new String(buff, "UTF-8");
					CheckSecurityAutoCodeResult checkSecurityAutoCodeResult = parseJsonToResult(str);
					// The parameter is attached only to a parsed result; a null result stays null.
					if (checkSecurityAutoCodeResult != null) {
						checkSecurityAutoCodeResult.param = params[0];
					}
					return checkSecurityAutoCodeResult;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} 
		}
		return null;
	}

	@Override
	protected void onPostExecute(CheckSecurityAutoCodeResult result) {
		super.onPostExecute(result);
		// isCancel is checked again because the task can be cancelled while the request is
		// running.
		if (!isCancel && mListener != null) {
			mListener.onVerifyBySmsCodeResult(result);
		}
	}
}
