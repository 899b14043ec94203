/*
 * Converts JSON response bodies from the account server into the nested result objects of the
 * login, registration, password-recovery and SIM-check tasks; the tasks in this package call these
 * methods from parseJsonToResult. Every method follows one pattern. Null or empty input yields
 * null. Otherwise the text is parsed into a JSONObject, and each known key that is present and not
 * JSON null is copied into the matching public field, while an absent key leaves that field as the
 * new result object holds it. Malformed JSON, or a value of the wrong type, reaches the caller as
 * a JSONException. The methods share no state, so each call is independent.
 */
package com.oppo.usercenter.opensdk.parse;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseToObject {

	/**
	 * Reads result, resultMsg, verifyCode, deadline and codeLen. deadline and codeLen go through
	 * getInt, so a value such as "abc" throws a JSONException. {"result":0} alone yields an object
	 * with only result set.
	 */
	public static RegisterMobileCheckTask.RegisterCheckMobileResult parseCheckMoblieResult(String jsonResult)
		throws JSONException {
		// TextUtils.isEmpty is true for both null and "", so neither reaches the JSONObject
		// constructor, which cannot parse them.
		if (TextUtils.isEmpty(jsonResult)) {
			return null;
		}
		RegisterMobileCheckTask.RegisterCheckMobileResult rlt = new RegisterMobileCheckTask.RegisterCheckMobileResult();
		// Throws a JSONException when the text is not a JSON object, for example a bare array like
		// [1], so callers see a parse failure rather than null.
		JSONObject jsonObject = new JSONObject(jsonResult);
		// isNull is true both for a missing key and for an explicit null, so {"result":null}
		// leaves result untouched instead of failing inside getInt.
		if (!jsonObject.isNull("result")) {
			rlt.result = jsonObject.getInt("result");
		}
		if (!jsonObject.isNull("resultMsg")) {
			rlt.resultMsg = jsonObject.getString("resultMsg");
		}
		if (!jsonObject.isNull("verifyCode")) {
			rlt.verifyCode = jsonObject.getString("verifyCode");
		}
		if (!jsonObject.isNull("deadline")) {
			rlt.deadline = jsonObject.getInt("deadline");
		}
		if (!jsonObject.isNull("codeLen")) {
			rlt.codeLen = jsonObject.getInt("codeLen");
		}
		return rlt;
	}

	/**
	 * Same pattern with three keys. Any other key in the response, such as deadline, is ignored.
	 */
	public static RegisterCodeCheckTask.RegisterCheckCodeResult parseCheckCodeResult(String jsonResult)
		throws JSONException {
		if (TextUtils.isEmpty(jsonResult)) {
			return null;
		}
		RegisterCodeCheckTask.RegisterCheckCodeResult rlt = new RegisterCodeCheckTask.RegisterCheckCodeResult();
		JSONObject jsonObject = new JSONObject(jsonResult);
		if (!jsonObject.isNull("result")) {
			rlt.result = jsonObject.getInt("result");
		}
		if (!jsonObject.isNull("resultMsg")) {
			rlt.resultMsg = jsonObject.getString("resultMsg");
		}
		if (!jsonObject.isNull("verifyCode")) {
			rlt.verifyCode = jsonObject.getString("verifyCode");
		}
		return rlt;
	}

	/**
	 * Copies result and resultMsg, then username, mobile, ssoid and verifyCode. Every key except
	 * result is read as a string.
	 */
	public static RegisterUserTask.RegisterUserResult parseRegisterUserResult(String jsonResult)
		throws JSONException {
		if (TextUtils.isEmpty(jsonResult)) {
			return null;
		}

		RegisterUserTask.RegisterUserResult rlt = new RegisterUserTask.RegisterUserResult();
		JSONObject jsonObject = new JSONObject(jsonResult);
		if (!jsonObject.isNull("result")) {
			rlt.result = jsonObject.getInt("result");
		}
		if (!jsonObject.isNull("resultMsg")) {
			rlt.resultMsg = jsonObject.getString("resultMsg");
		}
		if (!jsonObject.isNull("username")) {
			rlt.username = jsonObject.getString("username");
		}
		if (!jsonObject.isNull("mobile")) {
			rlt.mobile = jsonObject.getString("mobile");
		}
		if (!jsonObject.isNull("ssoid")) {
			rlt.ssoid = jsonObject.getString("ssoid");
		}
		if (!jsonObject.isNull("verifyCode")) {
			rlt.verifyCode = jsonObject.getString("verifyCode");
		}
		return rlt;
	}

	/**
	 * Unlike the result-keyed parsers, the status here comes from the key resultCode.
	 * LoginAccountTask compares it with 1001 to decide whether to store the returned userName and
	 * token.
	 */
	public static LoginAccountTask.LoginResult parseLoginResult(String jsonResult)
			throws JSONException {
		if (TextUtils.isEmpty(jsonResult)) {
			return null;
		}
		LoginAccountTask.LoginResult rlt = new LoginAccountTask.LoginResult();
		JSONObject jsonObject = new JSONObject(jsonResult);
		if (!jsonObject.isNull("resultCode")) {
			rlt.resultCode = jsonObject.getInt("resultCode");
		}
		if (!jsonObject.isNull("resultMsg")) {
			rlt.resultMsg = jsonObject.getString("resultMsg");
		}
		if (!jsonObject.isNull("token")) {
			rlt.token = jsonObject.getString("token");
		}
		if (!jsonObject.isNull("userName")) {
			rlt.userName = jsonObject.getString("userName");
		}
		// nextTime is kept as a string, while isVerifyCode and verifyCodeLen are read as integers,
		// so a response that sends isVerifyCode as "yes" throws a JSONException.
		if (!jsonObject.isNull("nextTime")) {
			rlt.nextTime = jsonObject.getString("nextTime");
		}
		if (!jsonObject.isNull("isVerifyCode")) {
			rlt.isVerifyCode = jsonObject.getInt("isVerifyCode");
		}
		if (!jsonObject.isNull("verifyCodeLen")) {
			rlt.verifyCodeLen = jsonObject.getInt("verifyCodeLen");
		}
		if (!jsonObject.isNull("verifyCode")) {
			rlt.verifyCode = jsonObject.getString("verifyCode");
		}
		return rlt;
	}

	/**
	 * Also reads its status from resultCode. verifyCodeImage is copied as a plain string with no
	 * further processing.
	 */
	public static LoginVerifyCodeTask.LoginVerifyCodeResult parseLoginVCodeResult(String jsonResult)
		throws JSONException {
		if (TextUtils.isEmpty(jsonResult)) {
			return null;
		}
		LoginVerifyCodeTask.LoginVerifyCodeResult rlt = new LoginVerifyCodeTask.LoginVerifyCodeResult();
		JSONObject jsonObject = new JSONObject(jsonResult);
		if (!jsonObject.isNull("resultCode")) {
			rlt.resultCode = jsonObject.getInt("resultCode");
		}
		if (!jsonObject.isNull("resultMsg")) {
			rlt.resultMsg = jsonObject.getString("resultMsg");
		}
		if (!jsonObject.isNull("verifyCodeImage")) {
			rlt.verifyCodeImage = jsonObject.getString("verifyCodeImage");
		}
		if (!jsonObject.isNull("verifyCodeLen")) {
			rlt.verifyCodeLen = jsonObject.getInt("verifyCodeLen");
		}
		return rlt;
	}

	/**
	 * Copies three integer flags, throwQuestion, throwEmail and throwMobile, and separately the
	 * question, email and mobile strings. Each key is checked on its own, so a response may carry
	 * a flag without its matching string, or the reverse.
	 */
	public static FindPswCheckStatuTask.GetUserSecurityStatusResult parseSecurityStatusResult(String jsonResult)
		throws JSONException {
		if (TextUtils.isEmpty(jsonResult)) {
			return null;
		}
		FindPswCheckStatuTask.GetUserSecurityStatusResult rlt = new FindPswCheckStatuTask.GetUserSecurityStatusResult();
		JSONObject jsonObject = new JSONObject(jsonResult);
		if (!jsonObject.isNull("result")) {
			rlt.result = jsonObject.getInt("result");
		}
		if (!jsonObject.isNull("resultMsg")) {
			rlt.resultMsg = jsonObject.getString("resultMsg");
		}
		if (!jsonObject.isNull("throwQuestion")) {
			rlt.throwQuestion = jsonObject.getInt("throwQuestion");
		}
		if (!jsonObject.isNull("throwEmail")) {
			rlt.throwEmail = jsonObject.getInt("throwEmail");
		}
		if (!jsonObject.isNull("throwMobile")) {
			rlt.throwMobile = jsonObject.getInt("throwMobile");
		}
		if (!jsonObject.isNull("verifyCode")) {
			rlt.verifyCode = jsonObject.getString("verifyCode");
		}
		if (!jsonObject.isNull("question")) {
			rlt.question = jsonObject.getString("question");
		}
		if (!jsonObject.isNull("email")) {
			rlt.email = jsonObject.getString("email");
		}
		if (!jsonObject.isNull("mobile")) {
			rlt.mobile = jsonObject.getString("mobile");
		}
		return rlt;
	}

	/**
	 * channel is read with getInt and question as a string. The other keys are the shared result,
	 * resultMsg and verifyCode set.
	 */
	public static FindPswComfirmMsgTask.GetComfirmMsgResult parseGetComfirmCodeResult(String jsonResult)
		throws JSONException {
		if (TextUtils.isEmpty(jsonResult)) {
			return null;
		}
		FindPswComfirmMsgTask.GetComfirmMsgResult rlt = new FindPswComfirmMsgTask.GetComfirmMsgResult();
		JSONObject jSONObject = new JSONObject(jsonResult);
		if (!jSONObject.isNull("result")) {
			rlt.result = jSONObject.getInt("result");
		}
		if (!jSONObject.isNull("resultMsg")) {
			rlt.resultMsg = jSONObject.getString("resultMsg");
		}
		if (!jSONObject.isNull("verifyCode")) {
			rlt.verifyCode = jSONObject.getString("verifyCode");
		}
		if (!jSONObject.isNull("channel")) {
			rlt.channel = jSONObject.getInt("channel");
		}
		if (!jSONObject.isNull("question")) {
			rlt.question = jSONObject.getString("question");
		}
		return rlt;
	}

	/**
	 * Reads the same three keys as parseCheckCodeResult, into a different result type.
	 */
	public static FindPswSmsVerifyTask.CheckSecurityAutoCodeResult parseVerifyBySmsCodeResult(String jsonResult)
		throws JSONException {
		if (TextUtils.isEmpty(jsonResult)) {
			return null;
		}
		FindPswSmsVerifyTask.CheckSecurityAutoCodeResult rlt = new FindPswSmsVerifyTask.CheckSecurityAutoCodeResult();
		JSONObject jSONObject = new JSONObject(jsonResult);
		if (!jSONObject.isNull("result")) {
			rlt.result = jSONObject.getInt("result");
		}
		if (!jSONObject.isNull("resultMsg")) {
			rlt.resultMsg = jSONObject.getString("resultMsg");
		}
		if (!jSONObject.isNull("verifyCode")) {
			rlt.verifyCode = jSONObject.getString("verifyCode");
		}
		return rlt;
	}

	/**
	 * Only result and resultMsg are read. Any other key in the reply is dropped.
	 */
	public static FindPswRestPswdTask.ResetPasswordResult parseResetPasswordResult(String jsonResult)
		throws JSONException {
		if (TextUtils.isEmpty(jsonResult)) {
			return null;
		}
		FindPswRestPswdTask.ResetPasswordResult rlt = new FindPswRestPswdTask.ResetPasswordResult();
		JSONObject jSONObject = new JSONObject(jsonResult);
		if (!jSONObject.isNull("result")) {
			rlt.result = jSONObject.getInt("result");
		}
		if (!jSONObject.isNull("resultMsg")) {
			rlt.resultMsg = jSONObject.getString("resultMsg");
		}
		return rlt;
	}

	/**
	 * The only parser that builds a nested list: after the three common keys, it turns
	 * questionList into SecurityQuestion entries.
	 */
	public static FindPswCheckQuestionTask.CheckSecurityQuestionResult parseCheckSecQuestionResult(String jsonResult)
			throws JSONException {
		if (TextUtils.isEmpty(jsonResult)) {
			return null;
		}
		FindPswCheckQuestionTask.CheckSecurityQuestionResult rlt = new FindPswCheckQuestionTask.CheckSecurityQuestionResult();
		JSONObject jSONObject = new JSONObject(jsonResult);
		if (!jSONObject.isNull("result")) {
			rlt.result = jSONObject.getInt("result");
		}
		if (!jSONObject.isNull("resultMsg")) {
			rlt.resultMsg = jSONObject.getString("resultMsg");
		}
		if (!jSONObject.isNull("verifyCode")) {
			rlt.verifyCode = jSONObject.getString("verifyCode");
		}
		if (!jSONObject.isNull("questionList")) {
			// getJSONArray throws a JSONException if questionList holds an object or a string
			// instead of an array, which aborts the whole parse.
			JSONArray jsonArray = jSONObject.getJSONArray("questionList");
			// An empty array leaves rlt.questionList as constructed, rather than assigning an
			// empty list.
			if (jsonArray != null && jsonArray.length() > 0) {
				int length = jsonArray.length();
				List<FindPswCheckQuestionTask.SecurityQuestion> questionList = new ArrayList<FindPswCheckQuestionTask.SecurityQuestion>();
				for (int i = 0; i < length; i++) {
					// optJSONObject yields null for an element that is not an object. So
					// [{"qid":1,"question":"q","answer":"a"}, 5] gives a one-entry list and skips
					// the 5.
					JSONObject jsObj = jsonArray.optJSONObject(i);
					if (jsObj != null) {
						FindPswCheckQuestionTask.SecurityQuestion question = new FindPswCheckQuestionTask.SecurityQuestion();
						// Inside each element the keys are required. getInt and getString throw if
						// qid, question or answer is missing, so one incomplete entry fails the
						// whole call instead of being skipped.
						question.qid = jsObj.getInt("qid");
						question.question = jsObj.getString("question");
						question.answer = jsObj.getString("answer");
						questionList.add(question);
					}
				}
				rlt.questionList = questionList;
			}
		}
		return rlt;
	}

	/**
	 * Maps the JSON key result into the field resultCode, as the two parsers after it also do.
	 * imsi1, imsi2 and randCode are copied as strings.
	 */
	public static CheckSimStateTask.CheckSimResult parseCheckSimResult(String jsonResult) throws JSONException {
		if (TextUtils.isEmpty(jsonResult)) {
			return null;
		}
		CheckSimStateTask.CheckSimResult rlt = new CheckSimStateTask.CheckSimResult();
		JSONObject jsObj = new JSONObject(jsonResult);
		if (!jsObj.isNull("result")) {
			rlt.resultCode = jsObj.getInt("result");
		}
		if (!jsObj.isNull("resultMsg")) {
			rlt.resultMsg = jsObj.getString("resultMsg");
		}
		if (!jsObj.isNull("imsi1")) {
			rlt.imsi1 = jsObj.getString("imsi1");
		}
		if (!jsObj.isNull("imsi2")) {
			rlt.imsi2 = jsObj.getString("imsi2");
		}
		if (!jsObj.isNull("randCode")) {
			rlt.randCode = jsObj.getString("randCode");
		}
		return rlt;
	}

	/**
	 * Also stores result under resultCode. mobile, token and userName are copied as strings when
	 * present.
	 */
	public static CheckRegResultTask.CheckRegResult parseCheckRegResult(String jsonResult) throws JSONException {
		if (TextUtils.isEmpty(jsonResult)) {
			return null;
		}
		CheckRegResultTask.CheckRegResult rlt = new CheckRegResultTask.CheckRegResult();
		JSONObject jsObj = new JSONObject(jsonResult);
		if (!jsObj.isNull("result")) {
			rlt.resultCode = jsObj.getInt("result");
		}
		if (!jsObj.isNull("resultMsg")) {
			rlt.resultMsg = jsObj.getString("resultMsg");
		}
		if (!jsObj.isNull("mobile")) {
			rlt.mobile = jsObj.getString("mobile");
		}
		if (!jsObj.isNull("token")) {
			rlt.token = jsObj.getString("token");
		}
		if (!jsObj.isNull("userName")) {
			rlt.userName = jsObj.getString("userName");
		}
		return rlt;
	}

	/**
	 * OnKeyRegSetPswTask calls this on the output of its parserServerResult step. It reads only
	 * result, into resultCode, and resultMsg.
	 */
	public static OnKeyRegSetPswTask.SubmitPswResult parseSubmitPswResult(String jsonResult) throws JSONException {
		if (TextUtils.isEmpty(jsonResult)) {
			return null;
		}
		OnKeyRegSetPswTask.SubmitPswResult rlt = new OnKeyRegSetPswTask.SubmitPswResult();
		JSONObject jsObj = new JSONObject(jsonResult);
		if (!jsObj.isNull("result")) {
			rlt.resultCode = jsObj.getInt("result");
		}
		if (!jsObj.isNull("resultMsg")) {
			rlt.resultMsg = jsObj.getString("resultMsg");
		}
		return rlt;
	}
}
