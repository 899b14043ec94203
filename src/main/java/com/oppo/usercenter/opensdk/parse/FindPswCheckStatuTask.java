/*
 * Asks the server which verification methods a forgotten-password account can use. doInBackground
 * gets the request body from getEntity, which puts the account and the fixed createBy value into
 * JSON and passes it through RsaCoder.encrypt. It then posts that body to the security-status URL,
 * decodes the reply as UTF-8 and parses it with parseJsonToResult. onPostExecute hands the result,
 * which may be null, to the listener unless the task was cancelled or no listener was given. The
 * result class reports each method's status through one flag, where 0 means usable.
 */
package com.oppo.usercenter.opensdk.parse;

import android.util.Log;

import com.oppo.usercenter.opensdk.UCURLProvider;
import com.oppo.usercenter.opensdk.connection.PostMethod;
import com.oppo.usercenter.opensdk.findpsw.AccountFindPswListener;
import com.oppo.usercenter.opensdk.security.RsaCoder;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码时,根据用户输入信息，获取用户当前可用的安全验证方式
 * */
public class FindPswCheckStatuTask extends AsyncTaskCompat<String, Void, FindPswCheckStatuTask.GetUserSecurityStatusResult> {
	/**
	 * Stays null when the no-argument constructor is used, and then onPostExecute reports nothing.
	 */
	private AccountFindPswListener mListener;
	
	/**
	 * Sent as "createBy" in every request body built by getEntity.
	 */
	public static final int USER_SECUTITY_STATUS_FIND_PASSWORD = 1;
	
	/**
	 * Built by JsonParseToObject.parseSecurityStatusResult; each throw field holds the status of
	 * one verification method.
	 */
	public static class GetUserSecurityStatusResult implements Serializable {
		private static final long serialVersionUID = -2620430625050796964L;
		
		public static final int SECURITY_STATUS_AVAILABLE = 0;
		public static final int SECURITY_STATUS_INVALID = 1;
		
		public int result;
		public String resultMsg;
		
		public String verifyCode;
		
		public String question;
		public String email;
		public String mobile;
		
		public int throwQuestion;
		public int throwEmail;
		public int throwMobile;

		/**
		 * Returns true only for SECURITY_STATUS_AVAILABLE (0); any other value, for example
		 * SECURITY_STATUS_INVALID (1), returns false. The email and mobile checks follow the same
		 * rule.
		 */
		public boolean isQuestionVerifyAvailable() {
			if (throwQuestion == SECURITY_STATUS_AVAILABLE) {
				return true;
			}
			return false;
		}
		
		public boolean isEmailVerifyAvailable() {
			if (throwEmail == SECURITY_STATUS_AVAILABLE) {
				return true;
			}
			return false;
		}
		
		public boolean isMobileVerifyAvailable() {
			if (throwMobile == SECURITY_STATUS_AVAILABLE) {
				return true;
			}
			return false;
		}
	}
	
	public FindPswCheckStatuTask(AccountFindPswListener listener) {
		mListener = listener;
	}

	public FindPswCheckStatuTask() {
	}

	@Override
	protected String getEntity(String... params) {
		String result = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("account", params[0]);
			jsonObject.put("createBy", USER_SECUTITY_STATUS_FIND_PASSWORD);
			
			result = RsaCoder.encrypt(jsonObject.toString(), UCURLProvider.Key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected GetUserSecurityStatusResult parseJsonToResult(String json) {
		try {
			String result = parserServerResult(json);
			Log.e("UC_OPEN_SDK", " GetUserSecurityStatusResult received");
			return JsonParseToObject.parseSecurityStatusResult(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	protected GetUserSecurityStatusResult doInBackground(String... params) {
		// Returns null without any request when the task is cancelled or no account was passed.
		if (!isCancel && params != null && params.length > 0) {
			PostMethod method = new PostMethod(UCURLProvider.URL_FINDPSW_SECURITY_STATUS);
			method.setEntity(getEntity(params));
			byte[] buff = method.execute();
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
	protected void onPostExecute(GetUserSecurityStatusResult result) {
		super.onPostExecute(result);
		// isCancel is checked again here because the task may be cancelled while the request is
		// running.
		if (!isCancel && mListener != null) {
			mListener.onGetSecurityStatusResult(result);
		}
	}
}
