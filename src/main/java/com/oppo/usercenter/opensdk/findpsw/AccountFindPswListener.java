/*
 * Callbacks through which the recovery fragments report to their host page. onBeforeGetResult
 * signals that a request is about to start. Each result method receives one parsed server reply,
 * which can be null, and the host page checks for that.
 */
package com.oppo.usercenter.opensdk.findpsw;

import com.oppo.usercenter.opensdk.parse.FindPswCheckQuestionTask;
import com.oppo.usercenter.opensdk.parse.FindPswCheckStatuTask;
import com.oppo.usercenter.opensdk.parse.FindPswComfirmMsgTask;
import com.oppo.usercenter.opensdk.parse.FindPswRestPswdTask;
import com.oppo.usercenter.opensdk.parse.FindPswSmsVerifyTask;

public interface AccountFindPswListener {

	void onBeforeGetResult();

	void onGetSecurityStatusResult(FindPswCheckStatuTask.GetUserSecurityStatusResult result);

	void onVerifyBySmsCodeResult(FindPswSmsVerifyTask.CheckSecurityAutoCodeResult result);

	void onGetComfirmCodeResult(FindPswComfirmMsgTask.GetComfirmMsgResult result, boolean nextStep);

	void onGetResetPswResult(FindPswRestPswdTask.ResetPasswordResult result);

	void onCheckSecurityQuestionResult(FindPswCheckQuestionTask.CheckSecurityQuestionResult result);

}
