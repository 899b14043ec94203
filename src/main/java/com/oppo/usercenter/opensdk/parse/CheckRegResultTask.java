/*
 * Sends a one-key registration check in the background and hands the parsed reply to a
 * CheckRegListener on the main thread. The params are put in JSON, encrypted with RsaCoder, and
 * posted with three Ext header values built by RequestHeaderHelper. The UTF-8 reply goes straight
 * to JsonParseToObject, without the signature step of parserServerResult.
 */
package com.oppo.usercenter.opensdk.parse;

import android.content.Context;
import android.util.Log;

import com.oppo.usercenter.opensdk.UCURLProvider;
import com.oppo.usercenter.opensdk.connection.PostMethod;
import com.oppo.usercenter.opensdk.connection.RequestHeaderHelper;
import com.oppo.usercenter.opensdk.login.CheckRegListener;
import com.oppo.usercenter.opensdk.security.RsaCoder;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckRegResultTask extends AsyncTaskCompat<CheckRegResultTask.CheckRegParams, Void, CheckRegResultTask.CheckRegResult>{
	
	private final Context mContext;
	
	private CheckRegListener mCheckRegListener;
	
	public CheckRegResultTask(Context context,CheckRegListener listener){
		
		mContext=context;
		mCheckRegListener=listener;
	}
	
	public static class CheckRegParams {
		public String sendMsg;
		public String appKey;
	}
	
	public static class CheckRegResult {
		public int resultCode;
		public String resultMsg;
		public String mobile;
		public String token;
		public String userName;
	}

	@Override
	protected String getEntity(CheckRegParams... params) {
		// Only the first params entry is used, and a null entry gives a null body. Both values go
		// into one JSON object, which is encrypted as a whole with UCURLProvider.Key.
		String entity=null;
		if(null==params||params.length<0){
			
			return entity;
		}
		
		CheckRegParams param=params[0];
		if(param==null){
			
			return entity;
		}
		
		try {
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("sendMsg", param.sendMsg);
			jsonObject.put("appKey", param.appKey);
			
			entity=RsaCoder.encrypt(jsonObject.toString(), UCURLProvider.Key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return entity;
	}

	@Override
	protected CheckRegResult parseJsonToResult(String resultStr) {
		CheckRegResult registerResult=null;
		try {
			registerResult=JsonParseToObject.parseCheckRegResult(resultStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return registerResult;
		
	}

	@Override
	protected CheckRegResult doInBackground(CheckRegParams... params) {
		CheckRegResult checkRegResult=null;
		if(!isCancel&&(params!=null&&params.length>0)){
			
			PostMethod method=new PostMethod(UCURLProvider.URL_ONE_KEY_CHECK);
	        
	        // The Ext headers are set on the method before execute sends the request.
	        method.setRequestProperty("Ext-App", RequestHeaderHelper.createExtApp(mContext));
	        
	        Log.e("byl","Ext-App: "+RequestHeaderHelper.createExtApp(mContext));
	        
	        method.setRequestProperty("Ext-System", RequestHeaderHelper.createExtSystem(mContext));
	        
	        Log.e("byl","Ext-System: "+RequestHeaderHelper.createExtSystem(mContext));
	        method.setRequestProperty("Ext-USER", RequestHeaderHelper.createExtUser(mContext));
	        
	        Log.e("byl","Ext-USER: "+RequestHeaderHelper.createExtUser(mContext));
	        
	        
	        Log.e("byl","Entity: "+getEntity(params));
	        
	        method.setEntity(getEntity(params));
	        
	        byte[] buff=method.execute();
			if (buff != null && buff.length > 0) {
				try {
					// The reply bytes are read as UTF-8 before parsing.
					String result = new String(buff, "UTF-8");
					checkRegResult=parseJsonToResult(result);
					
					if (checkRegResult != null) {
						Log.e("byl","CheckRegResult: resultCode="+checkRegResult.resultCode+" resultMsg="+checkRegResult.resultMsg);
					}
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
		}
		
		return checkRegResult;
	}
	
	
	/**
	 * A null result is still delivered, so the listener must handle it. Nothing is delivered once
	 * isCancel is set.
	 */
	protected void onPostExecute(CheckRegResult result) {
		super.onPostExecute(result);
		
		if(!isCancel&&mCheckRegListener!=null){
			mCheckRegListener.onCheckRegComplete(result);
		}
	};

}
