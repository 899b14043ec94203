/*
 * Submits the password for a one-key registration. The first SubmitPswParams is serialised to
 * JSON, encrypted by RsaCoder with UCURLProvider.Key, and posted to the one-key registration URL.
 * The request carries Ext-App, Ext-System and Ext-USER headers built by RequestHeaderHelper from
 * the stored Context. The UTF-8 reply passes through parserServerResult before
 * JsonParseToObject.parseSubmitPswResult turns it into a SubmitPswResult. onPostExecute hands that
 * result, or null on any failure, to the OneKeyRegSetPswListener unless isCancel is set.
 */
package com.oppo.usercenter.opensdk.parse;

import android.content.Context;
import android.util.Log;

import com.oppo.usercenter.opensdk.UCURLProvider;
import com.oppo.usercenter.opensdk.connection.PostMethod;
import com.oppo.usercenter.opensdk.connection.RequestHeaderHelper;
import com.oppo.usercenter.opensdk.register.OneKeyRegSetPswListener;
import com.oppo.usercenter.opensdk.security.RsaCoder;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一键注册的密码提交异步任务
 * 
 */
public class OnKeyRegSetPswTask extends AsyncTaskCompat<OnKeyRegSetPswTask.SubmitPswParams, Void, OnKeyRegSetPswTask.SubmitPswResult> {
    /**
     * All three fields go into the request JSON before encryption. A null field is left out of it,
     * because JSONObject.put removes keys set to null.
     */
    public static class SubmitPswParams {
        public String userFrom;
        public String password;
        public String cipherText;
    }

    /**
     * resultCode holds the reply's result key, as mapped by parseSubmitPswResult.
     */
    public static class SubmitPswResult {
        public int resultCode;
        public String resultMsg;
    }

    /**
     * Needed to build the three Ext-* request headers.
     */
    private final Context mContext;
    private OneKeyRegSetPswListener mSubmitPswListener = null;

    public OnKeyRegSetPswTask(Context context, OneKeyRegSetPswListener mListener) {
        this.mContext = context;
        this.mSubmitPswListener = mListener;
    }

    @Override
    protected String getEntity(SubmitPswParams... objects) {
        if (objects == null || objects.length < 0 || objects[0] == null) {
            return null;
        }
        JSONObject entity = new JSONObject();
        try {
            SubmitPswParams param = objects[0];
            entity.put("userFrom", param.userFrom);
            entity.put("password", param.password);
            entity.put("cipherText", param.cipherText);

            // The body sent is the RsaCoder.encrypt output of the JSON text, not the JSON itself.
            // A JSONException while building the JSON gives a null body.
            return RsaCoder.encrypt(entity.toString(), UCURLProvider.Key);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected SubmitPswResult parseJsonToResult(String jsonStr) {
        SubmitPswResult rlt = null;
        try {
            // The raw reply first passes through parserServerResult, and only its output is parsed
            // as JSON. A null or empty output from that step makes parseSubmitPswResult return
            // null.
            jsonStr = parserServerResult(jsonStr);
            rlt = JsonParseToObject.parseSubmitPswResult(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rlt;
    }

    @Override
    protected SubmitPswResult doInBackground(SubmitPswParams... params) {
        // Cancellation, or a missing or empty params array, stops before any header is built or
        // any request is sent.
        if (isCancel || params == null || params.length <= 0) {
            return null;
        }
        PostMethod controller = new PostMethod(UCURLProvider.URL_ONE_KEY_REG);
        // Each header value is built from mContext by RequestHeaderHelper, and all three are set
        // on the PostMethod before it executes.
        controller.setRequestProperty("Ext-App", RequestHeaderHelper.createExtApp(mContext));
        Log.e("byl", "Ext-App: " + RequestHeaderHelper.createExtApp(mContext));
        controller.setRequestProperty("Ext-System", RequestHeaderHelper.createExtSystem(mContext));
        Log.e("byl", "Ext-System: " + RequestHeaderHelper.createExtSystem(mContext));
        controller.setRequestProperty("Ext-USER", RequestHeaderHelper.createExtUser(mContext));
        Log.e("byl", "Ext-USER: " + RequestHeaderHelper.createExtUser(mContext));
        Log.e("byl", "Entity: " + getEntity(params));
        controller.setEntity(getEntity(params));

        byte[] response = controller.execute();
        // A null or empty response skips parsing and returns null.
        if (response != null && response.length > 0) {
            try {
                String s = new String(response, "UTF-8");
                SubmitPswResult res = parseJsonToResult(s);
                if (res != null) {
                    Log.e("byl", "SubmitPswResult: resultCode=" + res.resultCode + " resultMsg=" + res.resultMsg);
                }
                return res;
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(SubmitPswResult result) {
        super.onPostExecute(result);
        // The listener is told of every outcome, including null, unless the task was cancelled or
        // no listener was given.
        if (!isCancel && mSubmitPswListener != null) {
            mSubmitPswListener.onSubmitPswComplete(result);
        }

    }
}
