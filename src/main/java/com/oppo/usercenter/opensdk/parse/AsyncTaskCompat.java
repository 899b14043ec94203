/*
 * Base for the SDK's network tasks. Cancellation is recorded in isCancel, which subclasses check
 * before working and again before reporting. Each subclass supplies a request-body builder and a
 * reply parser. parserServerResult unwraps a signed reply into text.
 */
package com.oppo.usercenter.opensdk.parse;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import com.oppo.usercenter.opensdk.UCURLProvider;
import com.oppo.usercenter.opensdk.security.RsaCoder;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AsyncTaskCompat<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>{
	
	protected  boolean isCancel = false;
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		
		isCancel = true;
	}
	
	/**
	 * From Honeycomb on, plain execute runs tasks one at a time, so the thread pool executor is
	 * named to let tasks run side by side.
	 */
	@SuppressLint("NewApi")
	public  AsyncTask<Params, Progress, Result> executeCompat(Params... params){
		
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			
			return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,params);
		}
		else {
			
			return execute(params);
		}	
	}
	
	protected  abstract String getEntity(Params... params);
	
	protected  abstract Result parseJsonToResult(String resultStr);
	
	/**
	 * Expects JSON with response and sign fields. The response must pass RsaCoder.doCheck against
	 * UCURLProvider.Key before it is Base64-decoded as UTF-8. Null or empty input, a missing
	 * field, or a failed check all give null.
	 */
	protected String parserServerResult(String serverResult) {
        String result = null;
        if (null == serverResult || serverResult.length() <= 0) {
            return result;
        }
        
        try {
            JSONObject jsonObject = new JSONObject(serverResult);
            if (jsonObject == null) {
                return null;
            }
            String response = jsonObject.getString("response");
            String sign = jsonObject.getString("sign");
            
            boolean flag = RsaCoder.doCheck(response, sign, UCURLProvider.Key);
            if (!flag) {
                return null;
            }            
            result = new String(Base64.decode(response, Base64.DEFAULT), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        return result;
    }
	
}
