/*
 * Asks the server about SIM state for an IMSI in the background and hands the parsed reply to a
 * CheckSimListener on the main thread. The request path matches the registration check: an
 * encrypted JSON body, three Ext header values and a POST. The UTF-8 reply is read by
 * JsonParseToObject without the signature step of parserServerResult.
 */
package com.oppo.usercenter.opensdk.parse;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.oppo.usercenter.opensdk.UCURLProvider;
import com.oppo.usercenter.opensdk.connection.PostMethod;
import com.oppo.usercenter.opensdk.connection.RequestHeaderHelper;
import com.oppo.usercenter.opensdk.login.CheckSimListener;
import com.oppo.usercenter.opensdk.security.RsaCoder;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckSimStateTask extends AsyncTaskCompat<CheckSimStateTask.CheckSimParams, Void, CheckSimStateTask.CheckSimResult>{
	
	private final Context mContext;
	
	private CheckSimListener mCheckSimListener;
	
	public CheckSimStateTask(Context context,CheckSimListener listener){
		
		mContext=context;
		mCheckSimListener=listener;
	}
	
	public static class CheckSimParams {
		public String imsi;
		public String appKey;
	}
	
	/**
	 * Reply from the SIM check; the avail methods tell callers which of the two IMSI slots holds a
	 * usable value.
	 */
	public static class CheckSimResult {
		public int resultCode;
		public String resultMsg;
		public String imsi1;
		public String imsi2;
		public String randCode;
		
		/**
		 * A slot counts as usable only when its value is non-empty and is not the word close in
		 * any letter case. For example, null, an empty string and CLOSE all give false.
		 */
		public boolean imsi1Avail() {
			if (!TextUtils.isEmpty(imsi1) && !"close".equalsIgnoreCase(imsi1)) {
				return true;
			}
			return false;
		}
		
		public boolean imsi2Avail() {
			if (!TextUtils.isEmpty(imsi2) && !"close".equalsIgnoreCase(imsi2)) {
				return true;
			}
			return false;
		}
	}

	@Override
	protected String getEntity(CheckSimParams... params) {
		// Only the first params entry is used, and a null entry gives a null body. The imsi and
		// appKey values are wrapped in one JSON object and encrypted with UCURLProvider.Key.
		String entity=null;
		if(params==null||params.length<0){
			
			return entity;
		}

		CheckSimParams param=params[0];
		if(param==null){
			
			return entity;
		}
		
		try {
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("imsi", param.imsi);
			jsonObject.put("appKey", param.appKey);
			
			entity=RsaCoder.encrypt(jsonObject.toString(), UCURLProvider.Key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return entity;
	}

	@Override
	protected CheckSimResult parseJsonToResult(String resultStr) {
		// A JSONException is printed and becomes null, so a malformed reply looks the same as no
		// reply.
		CheckSimResult checkSimResult=null;
		try {
			checkSimResult=JsonParseToObject.parseCheckSimResult(resultStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return checkSimResult;
		
	}

	@Override
	protected CheckSimResult doInBackground(CheckSimParams... params) {
		CheckSimResult checkSimResult=null;
		if(!isCancel&&(params!=null&&params.length>0)){
			
			PostMethod method=new PostMethod(UCURLProvider.URL_CHECK_SIM_STATE);
	        
	        // The Ext headers must be on the method before execute sends it.
	        method.setRequestProperty("Ext-App", RequestHeaderHelper.createExtApp(mContext));
	        
	        Log.e("byl","Ext-App: "+RequestHeaderHelper.createExtApp(mContext));
	        
	        method.setRequestProperty("Ext-System", RequestHeaderHelper.createExtSystem(mContext));
	        
	        Log.e("byl","Ext-System: "+RequestHeaderHelper.createExtSystem(mContext));
	        method.setRequestProperty("Ext-USER", RequestHeaderHelper.createExtUser(mContext));
	        
	        Log.e("byl","Ext-USER: "+RequestHeaderHelper.createExtUser(mContext));
	        
	        method.setEntity(getEntity(params));
	        
	        byte[] buff=method.execute();
			if (buff != null && buff.length > 0) {
				try {
					// The reply bytes are decoded as UTF-8 before parsing.
					String result = new String(buff, "UTF-8");
					checkSimResult=parseJsonToResult(result);
					
					if (checkSimResult != null) {
						Log.e("byl","CheckSimResult: resultCode="+checkSimResult.resultCode+" resultMsg="+checkSimResult.resultMsg);
					}
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
		}
		
		return checkSimResult;
	}
	
	
	/**
	 * The listener gets the result even when it is null, but nothing once isCancel is set.
	 */
	protected void onPostExecute(CheckSimResult result) {
		super.onPostExecute(result);
		
		if(!isCancel&&mCheckSimListener!=null){
			mCheckSimListener.onCheckCompleted(result);
		}
	};

}
