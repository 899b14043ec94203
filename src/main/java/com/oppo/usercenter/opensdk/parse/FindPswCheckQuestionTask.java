/*
 * Posts a security-question answer with its token and verify code in the background, and passes
 * the parsed reply to an AccountFindPswListener. Unlike the SIM and registration checks, it sends
 * no Ext headers. Its reply first goes through parserServerResult, so only a response that passes
 * the signature check is decoded before JsonParseToObject reads it.
 */
package com.oppo.usercenter.opensdk.parse;

import android.util.Log;

import com.oppo.usercenter.opensdk.UCURLProvider;
import com.oppo.usercenter.opensdk.connection.PostMethod;
import com.oppo.usercenter.opensdk.findpsw.AccountFindPswListener;
import com.oppo.usercenter.opensdk.security.RsaCoder;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 找回密码中根据用户的账号信息判断是否匹配安全问题
 */

public class FindPswCheckQuestionTask extends AsyncTaskCompat<FindPswCheckQuestionTask.CheckSecurityQuestionParam, Void, FindPswCheckQuestionTask.CheckSecurityQuestionResult> {
    
    private AccountFindPswListener mListener;
    
    public FindPswCheckQuestionTask(AccountFindPswListener listener) {
        mListener = listener;
    }
    
    @Override
    protected String getEntity(CheckSecurityQuestionParam... params) {
        // Reads params[0] before checking the entry for null; doInBackground calls this only when
        // at least one entry exists.
        CheckSecurityQuestionParam param = params[0];
        
        String entityResult = null;
        if (param == null) {
            return entityResult;
        }
        
        try {
            // All four param fields go into one JSON object, which is encrypted as a whole with
            // UCURLProvider.Key.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("answer", param.answer);
            jsonObject.put("question", param.question);
            jsonObject.put("token", param.token);
            jsonObject.put("verifyCode", param.verifyCode);
            
            entityResult = RsaCoder.encrypt(jsonObject.toString(), UCURLProvider.Key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return entityResult;
    }

    @Override
    protected CheckSecurityQuestionResult parseJsonToResult(String resultStr) {
        CheckSecurityQuestionResult checkSecQuestionResult = null;
        try {
            // Signature check and Base64 decoding come first. When they fail, resultParse is null
            // and is still passed to the parser.
            String resultParse = parserServerResult(resultStr);
            Log.e("UC_OPEN_SDK", "CheckSecurityQuestionResult received");
            checkSecQuestionResult = JsonParseToObject.parseCheckSecQuestionResult(resultParse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return checkSecQuestionResult;
    }
    
    @Override
    protected CheckSecurityQuestionResult doInBackground(CheckSecurityQuestionParam... params) {
        // Returns the parsed reply, or null when cancelled, when given no params, or when the post
        // returns no bytes.
        if (!isCancel && params != null && params.length > 0) {
            PostMethod method = new PostMethod(UCURLProvider.URL_FINDPSW_CHECK_QUESTION);
            method.setEntity(getEntity(params));
            byte[] buff = method.execute();
            if (buff != null && buff.length > 0) {
                try {
                    String result = new String(buff, "UTF-8");
                    return parseJsonToResult(result);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return null;
    }
    
    @Override
    protected void onPostExecute(CheckSecurityQuestionResult result) {
        super.onPostExecute(result);
        
        if (!isCancel && mListener != null) {
            mListener.onCheckSecurityQuestionResult(result);
        }
    }
    
    /**
     * Filled by JsonParseToObject.parseCheckSecQuestionResult from the decoded reply.
     */
    public static class CheckSecurityQuestionResult {
        public int result;
        
        public String resultMsg;
        
        public String verifyCode;
        
        public List<SecurityQuestion> questionList;
    }
    
    public static class SecurityQuestion {
        public int qid;
        
        public String question;
        
        public String answer;
    }
    
    /**
     * Serializable with a fixed serialVersionUID, so stored or passed instances stay readable
     * while the fields stay compatible.
     */
    public static class CheckSecurityQuestionParam implements Serializable {
        private static final long serialVersionUID = -6390323476059061577L;
        
        public String answer;
        
        public String question;
        
        public String token;
        
        public String verifyCode;
    }
    
}
