/*
 * Asks the server to send a verification message during password recovery, using the channel the
 * caller picks. getEntity puts verifyCode and channel from the first parameter into JSON and
 * passes it through RsaCoder.encrypt. doInBackground posts that body to the send-SMS URL, decodes
 * the UTF-8 reply, parses it and copies the requested channel into the result. onPostExecute
 * forwards the result together with mToNextStep, so setNextStepVaule only has an effect if it is
 * called before the task finishes.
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
 * 发验证短信的task
 * */
public class FindPswComfirmMsgTask extends AsyncTaskCompat<FindPswComfirmMsgTask.GetComfirmMsgParam, Void, FindPswComfirmMsgTask.GetComfirmMsgResult> {
	private final AccountFindPswListener mListener;
	/**
	 * Defaults to false and is passed to the listener unchanged.
	 */
	private boolean mToNextStep = false;
	public void setNextStepVaule(boolean mToNextStep) {
		this.mToNextStep = mToNextStep;
	}

	
	public static class GetComfirmMsgResult {
	    public int result;
	    public String resultMsg;
	    
	    public String question;
	    public String verifyCode;
	    
	    /**
	     * Overwritten in doInBackground with the requested channel, so the listener sees what was
	     * asked for, for example 2 for email.
	     */
	    public int channel;
	}
	
	public static class GetComfirmMsgParam {
		public static final int GET_COMFIRM_MSG_CHANNEL_MOBILE = 1;
		public static final int GET_COMFIRM_MSG_CHANNEL_EMAIL = 2;
		public static final int GET_COMFIRM_MSG_CHANNEL_SECRETQUESTION = 3;
		
		public String token;
		public String verifyCode;
		
		public int channel;
	}
	
	public FindPswComfirmMsgTask(AccountFindPswListener listener) {
		mListener = listener;
	}

	@Override
	protected String getEntity(GetComfirmMsgParam... params) {
		String result = null;
		try {
			GetComfirmMsgParam checkSecurityAutoCodeParam = params[0];
			JSONObject jsonObject = new JSONObject();
		    jsonObject.put("verifyCode", checkSecurityAutoCodeParam.verifyCode);
			jsonObject.put("channel", checkSecurityAutoCodeParam.channel);
			
			result = RsaCoder.encrypt(jsonObject.toString(), UCURLProvider.Key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected GetComfirmMsgResult parseJsonToResult(String json) {
		try {
			String result = parserServerResult(json);
			Log.e("UC_OPEN_SDK", " GetComfirmMsgResult received");
			return JsonParseToObject.parseGetComfirmCodeResult(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	protected GetComfirmMsgResult doInBackground(GetComfirmMsgParam... params) {
		if (!isCancel && params != null && params.length > 0) {
			PostMethod method = new PostMethod(UCURLProvider.URL_FINDPSW_SEND_SMS);
			method.setEntity(getEntity(params));
			byte[] buff = method.execute();
			if (buff != null && buff.length > 0) {
				try {
					String str = new String(buff, "UTF-8");
					GetComfirmMsgResult msgResult = parseJsonToResult(str);
					// The channel is copied only when parsing gave a result; a null result is
					// returned as null.
					if (msgResult != null) {
						msgResult.channel = params[0].channel;
					}
					return msgResult;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} 
		}
		return null;
	}

	@Override
	protected void onPostExecute(GetComfirmMsgResult result) {
		super.onPostExecute(result);
		// The same mToNextStep value is reported whether the result is null or not.
		if (!isCancel && mListener != null) {
			mListener.onGetComfirmCodeResult(result, mToNextStep);
		}
	}
}
