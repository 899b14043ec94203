/*
 * Sends the new password, together with the ciphertext and verifyCode from earlier recovery steps,
 * to the reset-password URL. getEntity puts the three fields into JSON and passes it through
 * RsaCoder.encrypt. doInBackground posts that body, decodes the UTF-8 reply and parses it with
 * parseJsonToResult. onPostExecute gives the ResetPasswordResult, or null on any failure, to the
 * listener unless the task was cancelled.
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
 * 发起设置新密码Task
 * */
public class FindPswRestPswdTask extends AsyncTaskCompat<FindPswRestPswdTask.ResetPasswordParam, Void, FindPswRestPswdTask.ResetPasswordResult> {
	private AccountFindPswListener mListener;
	
	public static class ResetPasswordResult {
		public int result;
		public String resultMsg;
	}
	
	public static class ResetPasswordParam {
		public String password; // 新的登录密码
		/**
		 * Comes from an earlier server reply and is sent back unchanged.
		 */
		public String ciphertext; // 服务器返回的ciphertext
		public String verifyCode; // 验证码
	}
	
	public FindPswRestPswdTask(AccountFindPswListener listener) {
		mListener = listener;
	}
	
	@Override
	protected String getEntity(ResetPasswordParam... params) {
		String result = null;
		// params[0] depends on the length check in doInBackground; if the first entry is null, the
		// entity is null and no exception is thrown.
		ResetPasswordParam resetPasswordParam = params[0];
		if (resetPasswordParam != null) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("ciphertext", resetPasswordParam.ciphertext);
				jsonObject.put("password", resetPasswordParam.password);
				jsonObject.put("verifyCode", resetPasswordParam.verifyCode);
				
				result = RsaCoder.encrypt(jsonObject.toString(), UCURLProvider.Key); // 需要RSA加密
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	protected ResetPasswordResult parseJsonToResult(String json) {
		try {
			String result = parserServerResult(json);
			// Unlike the other find-password tasks, this logs the parsed server text and not a
			// fixed marker.
			Log.e("UC_OPEN_SDK", " ResetPasswordResult = " + result);
			return JsonParseToObject.parseResetPasswordResult(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected ResetPasswordResult doInBackground(ResetPasswordParam... params) {
		// Returns null without any request when the task is cancelled or no parameter was given.
		if (!isCancel && params != null && params.length > 0) {
			PostMethod method = new PostMethod(UCURLProvider.URL_FINDPSW_RESET_PASSWORD);
			method.setEntity(getEntity(params)); // 设置请求参数
			byte[] buff = method.execute(); // 发起请求
			// A missing or zero-length reply also ends in null.
			if (buff != null && buff.length > 0) {
				try {
					String str = new String(buff, "UTF-8");
					return parseJsonToResult(str);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} 
		}
		return null;
	}

	@Override
	protected void onPostExecute(ResetPasswordResult result) {
		super.onPostExecute(result);
		// isCancel is checked again because cancellation can happen while the request is in
		// flight.
		if (!isCancel && mListener != null) {
			mListener.onGetResetPswResult(result);
		}
	}
}
