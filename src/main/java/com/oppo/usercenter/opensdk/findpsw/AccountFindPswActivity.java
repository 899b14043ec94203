/*
 * Hosts the password-recovery flow as five fragments shown one at a time, and is the listener the
 * step fragments report to. Before a request, onBeforeGetResult raises the progress dialog. Each
 * result callback hides it, shows a toast on failure, and picks the step index the fragment
 * manager should show next. The security-status reply is kept in mUserStatusResult and read again
 * when a confirmation code arrives, so that callback must come before onGetComfirmCodeResult.
 */
package com.oppo.usercenter.opensdk.findpsw;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.oppo.usercenter.opensdk.ErrorStringProvider;
import com.oppo.usercenter.opensdk.SDKBaseActivity;
import com.oppo.usercenter.opensdk.parse.FindPswCheckQuestionTask;
import com.oppo.usercenter.opensdk.parse.FindPswCheckStatuTask;
import com.oppo.usercenter.opensdk.parse.FindPswComfirmMsgTask;
import com.oppo.usercenter.opensdk.parse.FindPswRestPswdTask;
import com.oppo.usercenter.opensdk.parse.FindPswSmsVerifyTask;
import com.oppo.usercenter.opensdk.util.GetResource;
import com.oppo.usercenter.opensdk.widget.CustomAlertDialog;
import com.oppo.usercenter.opensdk.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class AccountFindPswActivity extends SDKBaseActivity implements AccountFindPswListener {

	/**
	 * Created in initView. It maps step indexes to fragments and tracks the current index that
	 * back navigation reads.
	 */
	private FindPswFragmentManager mFragmentManager;
	/**
	 * Saved from the last security-status reply. It supplies the email, mobile and verify code
	 * used when a confirmation code comes back.
	 */
	private FindPswCheckStatuTask.GetUserSecurityStatusResult mUserStatusResult;

	/**
	 * Kept apart from the list so that a repeat code can be pushed into the mobile step already on
	 * screen without navigating.
	 */
	private FindPswVerifyByMobileFragment mVerifyByMoblieFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GetResource.getLayoutResource(this, "uc_activity_account_find_psw"));
		initView();
	}

	private void initView() {
		// The header also works as a back button. It is handed to the fragment manager, which sets
		// its title for each step.
		TextView headView = (TextView) findViewById(GetResource.getIdResource(this, "uc_head_view"));
		headView.setOnClickListener(mHeadViewBackListener);
		// List order is the step numbering: positions 0 to 4 must match the FINDPSW_STEP_
		// constants, because every navigation call passes one of them as an index.
		List<Fragment> list = new ArrayList<Fragment>();
		list.add(FindPswCheckAccountFragment.newInstance(this));
		list.add(FindPswVerifyUserAuthFragment.newInstance(this));
		mVerifyByMoblieFragment = FindPswVerifyByMobileFragment.newInstance(this);
		list.add(mVerifyByMoblieFragment);
		list.add(FindPswVerifyByQuestionFragment.newInstance(this));
		list.add(FindPswResetPswFragment.newInstance(this));
		mFragmentManager = new FindPswFragmentManager(this, getSupportFragmentManager(), list,
				GetResource.getIdResource(this, "findpsw_content_layout"), headView);
	}

	private View.OnClickListener mHeadViewBackListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			doBackPressed();
		};
	};

	@Override
	public void onBackPressed() {
		doBackPressed();
	}

	/**
	 * Any step after the first jumps straight back to step 0 with a null bundle, not to the
	 * previous step; on step 0 the activity finishes.
	 */
	private void doBackPressed() {
		int index = mFragmentManager.getCurrentIndex();
		if (index > 0) {
			showNextStepFramgnet(null, FindPswFragmentManager.FINDPSW_STEP_CHECK_ACCOUNT);
		} else {
			finish();
		}
	}

	/**
	 * A null bundle is allowed; the back and restart paths all pass one.
	 */
	private void showNextStepFramgnet(Bundle bundle, int fragmentForwardIndex) {
		mFragmentManager.jumpToFargmentByIndex(fragmentForwardIndex, bundle);
	}

	@Override
	public void onBeforeGetResult() {
		showProgressDialog();
	}

	@Override
	public void onGetSecurityStatusResult(FindPswCheckStatuTask.GetUserSecurityStatusResult result) {
		hideProgressDialog();
		if (result == null) {
			CustomToast.showToast(this, GetResource.getStringResource(this, "toast_server_error"));
			return;
		}
		mUserStatusResult = result;
		boolean isEmailAvail = result.isEmailVerifyAvailable();
		boolean isMobileAvail = result.isMobileVerifyAvailable();
		boolean isQuestionAvail = result.isQuestionVerifyAvailable();
		if (!isEmailAvail && !isMobileAvail && !isQuestionAvail) {
			CustomToast.showToast(this,
					GetResource.getStringResource(this,
							"toast_verify_user_security_ways_cannot_find_password"));
		} else {
			Bundle bundle = new Bundle();
			bundle.putSerializable("GetUserSecurityStatusResult", result);
			showNextStepFramgnet(bundle, FindPswFragmentManager.FINDPSW_STEP_VERIFY_AUTH);
		}
	}

	@Override
	public void onVerifyBySmsCodeResult(FindPswSmsVerifyTask.CheckSecurityAutoCodeResult result) {
		hideProgressDialog();
		if (result == null) {
			CustomToast.showToast(this, GetResource.getStringResource(this, "toast_server_error"));
			return;
		}
		int retCode = result.getResult();
		if (retCode == 1001) {
			jumpToResetPswFramnet(result.verifyCode);
		} else if (retCode == 3009) {
			String tips = ErrorStringProvider.getErrorMsg(this, result.getResult());
			if (!TextUtils.isEmpty(tips)) {
				CustomToast.showToast(this, tips);
			} else {
				CustomToast.showToast(this, result.getResultMsg());
			}
			showNextStepFramgnet(null, FindPswFragmentManager.FINDPSW_STEP_CHECK_ACCOUNT);
		} else {
			String tips = ErrorStringProvider.getErrorMsg(this, result.getResult());
			if (!TextUtils.isEmpty(tips)) {
				CustomToast.showToast(this, tips);
			} else {
				CustomToast.showToast(this, result.getResultMsg());
			}
		}
	}

	@Override
	public void onGetComfirmCodeResult(FindPswComfirmMsgTask.GetComfirmMsgResult result, boolean nextStep) {
		hideProgressDialog();
		if (result == null) {
			CustomToast.showToast(this, GetResource.getStringResource(this, "toast_server_error"));
			return;
		}

		int retCode = result.result;
		if (retCode == 1001) {
			jumpToCheckCodeFragment(result, nextStep);
		} else if (retCode == 3009) {
			String tips = ErrorStringProvider.getErrorMsg(this, retCode);
			if (!TextUtils.isEmpty(tips)) {
				CustomToast.showToast(this, tips);
			} else {
				CustomToast.showToast(this, result.resultMsg);
			}
			showNextStepFramgnet(null, FindPswFragmentManager.FINDPSW_STEP_CHECK_ACCOUNT);
		} else {
			String tips = ErrorStringProvider.getErrorMsg(this, retCode);
			if (!TextUtils.isEmpty(tips)) {
				CustomToast.showToast(this, tips);
			} else {
				CustomToast.showToast(this, result.resultMsg);
			}
		}
	}

	/**
	 * Relies on mUserStatusResult having been set by onGetSecurityStatusResult. Any other channel
	 * does nothing.
	 */
	private void jumpToCheckCodeFragment(FindPswComfirmMsgTask.GetComfirmMsgResult result, boolean nextStep) {
		if (result == null) {
			return;
		}
		// The email channel ends the flow: only a dialog is shown, and its OK button finishes the
		// activity.
		if (result.channel == FindPswComfirmMsgTask.GetComfirmMsgParam.GET_COMFIRM_MSG_CHANNEL_EMAIL) {// 使用的邮箱验证
			showFindPswByEmail(mUserStatusResult.email);
		} else if (result.channel == FindPswComfirmMsgTask.GetComfirmMsgParam.GET_COMFIRM_MSG_CHANNEL_MOBILE) {// 使用的短信验证
			// When nextStep is true, go to the mobile step (index 2) with the new code, the saved
			// status reply's verify code and its mobile number. When false, that step is already
			// shown, so only its stored code is replaced.
			if (nextStep) {
				Bundle bundle = new Bundle();
				bundle.putString("CheckByMobile_verifyCode", result.verifyCode);
				bundle.putString("CheckByMobile_getSmsVerifyCode", mUserStatusResult.verifyCode);
				bundle.putString("CheckByMobile_mobile", mUserStatusResult.mobile);
				showNextStepFramgnet(bundle, FindPswFragmentManager.FINDPSW_STEP_VERIFY_MOBILE);
			} else {
				mVerifyByMoblieFragment.setParamsValue(result.verifyCode);
			}
		} else if (result.channel == FindPswComfirmMsgTask.GetComfirmMsgParam.GET_COMFIRM_MSG_CHANNEL_SECRETQUESTION) {// 使用密保问题验证
			// The question step gets a ready-made parameter: the question and code from this
			// reply, plus a token copied from the saved status reply's mobile field.
			FindPswCheckQuestionTask.CheckSecurityQuestionParam param = new FindPswCheckQuestionTask.CheckSecurityQuestionParam();
			param.question = result.question;
			param.token = mUserStatusResult.mobile;
			param.verifyCode = result.verifyCode;
			Bundle bundle = new Bundle();
			bundle.putSerializable("CheckSecurityQuestionParam", param);
			showNextStepFramgnet(bundle, FindPswFragmentManager.FINDPSW_STEP_VERIFY_QUESITION);
		}
	}

	@Override
	public void onGetResetPswResult(FindPswRestPswdTask.ResetPasswordResult result) {
		hideProgressDialog();
		if (result == null) {
			CustomToast.showToast(this, GetResource.getStringResource(this, "toast_server_error"));
			return;
		}
		switch (result.result) {
		case 1001: // 重置密码成功
			showResetSuccessDialog();
			break;
		case 4002: // 验证码错误
			CustomToast.showToast(this, GetResource.getStringResource(this, "fragment_reset_password_verifycode_error"));
			break;
		case 3031:
			CustomToast.showToast(this, GetResource.getStringResource(this, "fragment_reset_password_param_error"));
			break;
		case 1504:
			CustomToast.showToast(this, GetResource.getStringResource(this, "fragment_fgtpwd_check_question_format_error"));
			break;
		case 1400:
		case 1500: // 参数错误
			CustomToast.showToast(this, GetResource.getStringResource(this, "toast_operate_params_error"));
			break;
		case 5001: // 服务器内部错误
			CustomToast.showToast(this, GetResource.getStringResource(this, "toast_server_error"));
			break;
		default:
			if (!TextUtils.isEmpty(result.resultMsg)) {
				CustomToast.showToast(this, result.resultMsg);
			} else {
				String message = ErrorStringProvider.getErrorMsg(this, result.result);
				if (!TextUtils.isEmpty(message)) {
					CustomToast.showToast(this, message);
				} else {
					CustomToast.showToast(this, GetResource.getStringResource(this, "toast_net_error"));
				}
			}
			break;
		}
	}

	private void showResetSuccessDialog() {
		// Skipped when the activity is already finishing, so no dialog is attached to a closing
		// window.
		if (isFinishing()) {
			return;
		}
		CustomAlertDialog dialog = new CustomAlertDialog.Builder(this)
				.setTitle(GetResource.getStringResource(this, "dialog_tips_title"))
				.setMessage(GetResource.getStringResource(this, "dialog_reset_password_content"))
				.setPositiveButton(GetResource.getStringResource(this, "dialog_positive_btn_text"),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Dismissed before finish so the dialog window is gone by the time
								// the activity closes.
								if (dialog != null) {
									dialog.dismiss();
								}
								finish();
							}
						}).create();
		dialog.show();
	}

	private void showFindPswByEmail(String email) {
		if (isFinishing()) {
			return;
		}
		CustomAlertDialog dialog = new CustomAlertDialog.Builder(this)
				.setTitle(GetResource.getStringResource(this, "dialog_tips_title"))
				.setMessage(GetResource.getStringResource(this, "dialog_bind_email_success_tips"))
				.setPositiveButton(GetResource.getStringResource(this, "dialog_positive_btn_text"),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).create();
		dialog.show();

	}

	@Override
	public void onCheckSecurityQuestionResult(FindPswCheckQuestionTask.CheckSecurityQuestionResult result) {
		hideProgressDialog();
		if (result == null) {
			CustomToast.showToast(this, GetResource.getStringResource(this, "toast_server_error"));
			return;
		}
		switch (result.result) {
		case 1001: // 答案正确
			jumpToResetPswFramnet(result.verifyCode);
			break;

		case 3102: // 答案错误
			CustomToast.showToast(this, GetResource.getStringResource(this, "fragment_check_security_question_answer_error"));
			break;
		case 1400: // 参数错误
			CustomToast.showToast(this, GetResource.getStringResource(this, "toast_operate_params_error"));
			break;
		case 3040:
			CustomToast.showToast(this, GetResource.getStringResource(this, "fragment_reset_password_param_error"));
			break;
		case 5001: // 服务器内部错误
			CustomToast.showToast(this, GetResource.getStringResource(this, "toast_server_error"));
			break;
		case 3009:
			String tips = ErrorStringProvider.getErrorMsg(this, result.result);
			if (!TextUtils.isEmpty(tips)) {
				CustomToast.showToast(this, tips);
			} else {
				CustomToast.showToast(this, result.resultMsg);
			}
			showNextStepFramgnet(null, FindPswFragmentManager.FINDPSW_STEP_CHECK_ACCOUNT);
			break;
		default:
			if (!TextUtils.isEmpty(result.resultMsg)) {
				CustomToast.showToast(this, result.resultMsg);
			} else {
				String message = ErrorStringProvider.getErrorMsg(this, result.result);
				if (!TextUtils.isEmpty(message)) {
					CustomToast.showToast(this, message);
				} else {
					CustomToast.showToast(this, GetResource.getStringResource(this, "toast_net_error"));
				}

			}
			break;
		}
	}

	/**
	 * The reset step (index 4) receives only the verify code from the check that came before it.
	 */
	private void jumpToResetPswFramnet(String verifyCode) {
		Bundle bundle = new Bundle();
		bundle.putString("resetPsw_verifyCode", verifyCode);
		showNextStepFramgnet(bundle, FindPswFragmentManager.FINDPSW_STEP_RESET_PSW);
	}
}
