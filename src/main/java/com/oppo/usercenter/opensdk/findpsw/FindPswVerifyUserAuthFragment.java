/*
 * Choice step of password recovery: a serialized GetUserSecurityStatusResult from the arguments
 * decides which of three rows (email, mobile and security question) are shown. Each shown row gets
 * a click listener carrying the result's verify code and its channel. A click builds a
 * GetComfirmMsgParam and runs FindPswComfirmMsgTask with the listener from newInstance, which is
 * told before the request. One message task is kept; a running one is cancelled before a new start
 * and on destroy, and the rows are refreshed on every resume.
 */
package com.oppo.usercenter.opensdk.findpsw;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oppo.usercenter.opensdk.parse.FindPswCheckStatuTask;
import com.oppo.usercenter.opensdk.parse.FindPswComfirmMsgTask;
import com.oppo.usercenter.opensdk.util.GetResource;
import com.oppo.usercenter.opensdk.widget.ClickItemView;
import com.oppo.usercenter.opensdk.widget.CustomToast;

public class FindPswVerifyUserAuthFragment extends Fragment {
	/**
	 * One slot shared by all three rows, so picking another way cancels a request still running
	 * for the previous one.
	 */
	private FindPswComfirmMsgTask mGetComfirmMsgTask;
	/**
	 * Set by newInstance, so each fragment reports to the page that made it.
	 */
	private AccountFindPswListener mFindPswListener;
	
	private ClickItemView mVerifyBySecretQuestion;
	private ClickItemView mVerifyByEmail;
	private ClickItemView mVerifyByMobile;

	public static FindPswVerifyUserAuthFragment newInstance(AccountFindPswListener listener){
		FindPswVerifyUserAuthFragment fragment = new FindPswVerifyUserAuthFragment();
		fragment.mFindPswListener = listener;
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				GetResource.getLayoutResource(getActivity(),
						"uc_fragment_findpsw_verify_userauth"), container, false);
		
		mVerifyBySecretQuestion = (ClickItemView) view.findViewById(GetResource.getIdResource(getActivity(), "verify_user_way_secretquestion"));
		mVerifyByEmail = (ClickItemView)view.findViewById(GetResource.getIdResource(getActivity(), "verify_user_way_email"));
		mVerifyByMobile = (ClickItemView)view.findViewById(GetResource.getIdResource(getActivity(), "verify_user_way_mobile"));
		
		mVerifyBySecretQuestion.setTitleTextSize(GetResource.getDimenResource(getActivity(), "uc_middle_51_text_size"));
		mVerifyByEmail.setTitleTextSize(GetResource.getDimenResource(getActivity(), "uc_middle_51_text_size"));
		mVerifyByMobile.setTitleTextSize(GetResource.getDimenResource(getActivity(), "uc_middle_51_text_size"));
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		Bundle bundle = getArguments();
		if(bundle != null){
			// Without arguments nothing changes; with arguments that lack the key the result is
			// null and refreshContentView returns at once.
			FindPswCheckStatuTask.GetUserSecurityStatusResult result = (FindPswCheckStatuTask.GetUserSecurityStatusResult) bundle.getSerializable("GetUserSecurityStatusResult");
			refreshContentView(result);
		}
	}
	
	private void refreshContentView(FindPswCheckStatuTask.GetUserSecurityStatusResult result){
		if(result == null){
			return;
		}
		
		Context context = getActivity();
		boolean isEmailAvail = result.isEmailVerifyAvailable();
		boolean isMobileAvail = result.isMobileVerifyAvailable();
		boolean isSecuQuestionAvail = result.isQuestionVerifyAvailable();
		// When no way is available a toast says so, and the rows keep whatever visibility and
		// listeners they already had.
		if(!isEmailAvail && !isMobileAvail && !isSecuQuestionAvail){
			CustomToast.showToast(context,GetResource.getStringResource(getActivity(), "toast_verify_user_security_ways_cannot_find_password"));
			return;
		}
		
		if(isEmailAvail){
			mVerifyByEmail.setVisibility(View.VISIBLE);
			// The same verify code from the status result goes with each channel.
			mVerifyByEmail.setOnClickListener(getVerifyClickLsn(result.verifyCode,
					FindPswComfirmMsgTask.GetComfirmMsgParam.GET_COMFIRM_MSG_CHANNEL_EMAIL));
		}else{
			mVerifyByEmail.setVisibility(View.GONE);
		}
		
		if(isMobileAvail){
			mVerifyByMobile.setVisibility(View.VISIBLE);
			mVerifyByMobile.setOnClickListener(getVerifyClickLsn(result.verifyCode,
					FindPswComfirmMsgTask.GetComfirmMsgParam.GET_COMFIRM_MSG_CHANNEL_MOBILE));
		}else{
			mVerifyByMobile.setVisibility(View.GONE);
		}
		
		if(isSecuQuestionAvail){
			mVerifyBySecretQuestion.setVisibility(View.VISIBLE);
			mVerifyBySecretQuestion.setOnClickListener(getVerifyClickLsn(result.verifyCode,
					FindPswComfirmMsgTask.GetComfirmMsgParam.GET_COMFIRM_MSG_CHANNEL_SECRETQUESTION));
		}else{
			mVerifyBySecretQuestion.setVisibility(View.GONE);
		}
		// Reached only when at least one way is available, because the none-available case
		// returned above.
		refreshBg(isEmailAvail,isMobileAvail,isSecuQuestionAvail);
	}
	
	/**
	 * Hides the bottom line of a single row: the mobile row when it is shown, otherwise the email
	 * row when shown, otherwise the question row; email and question without mobile hide the email
	 * line. With all three flags false no branch matches.
	 */
	private void refreshBg(boolean emailVisibility, boolean mobileVisibility,
			boolean qustionCheckVisibility) {
		if (qustionCheckVisibility && emailVisibility && mobileVisibility) {// 三个都有
			mVerifyByMobile.setBottomLineVisibility(View.INVISIBLE);
		} else if (qustionCheckVisibility && !emailVisibility&& !mobileVisibility) {// 显示密保问题
			mVerifyBySecretQuestion.setBottomLineVisibility(View.INVISIBLE);
		} else if (qustionCheckVisibility && emailVisibility&& !mobileVisibility) {// 显示邮箱
			mVerifyByEmail.setBottomLineVisibility(View.INVISIBLE);
		} else if (qustionCheckVisibility && !emailVisibility&& mobileVisibility) {// 显示手机密保
			mVerifyByMobile.setBottomLineVisibility(View.INVISIBLE);
		} else if (!qustionCheckVisibility && emailVisibility&& mobileVisibility) {// 显示邮箱和手机密保
			mVerifyByMobile.setBottomLineVisibility(View.INVISIBLE);
		} else if (!qustionCheckVisibility && emailVisibility&& !mobileVisibility) {// 显示邮箱
			mVerifyByEmail.setBottomLineVisibility(View.INVISIBLE);
		} else if (!qustionCheckVisibility && !emailVisibility&& mobileVisibility) {// 显示手机密保
			mVerifyByMobile.setBottomLineVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The verify code and channel are captured when refreshContentView binds the listener, so a
	 * click sends the values from the result read on that resume.
	 */
	private  final View.OnClickListener getVerifyClickLsn(final String verifycode, final int channel){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getComfirmMsg(verifycode, channel);	
			}
		};
		
	}
	
	/**
	 * 获取邮件或者手机发送验证码，如果成功请求获取新的verifycode，页面跳转
	 * 下一个界面，如果失败提示错误信息，不跳转
	 */
	private void getComfirmMsg(String verifycode, int channel) {
		// Only the verify code and the channel are filled in; the token is left unset here, unlike
		// on the mobile page.
		FindPswComfirmMsgTask.GetComfirmMsgParam param = new FindPswComfirmMsgTask.GetComfirmMsgParam();
		param.verifyCode = verifycode;
		param.channel = channel;
		startGetMsgTask(param);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelCheckTask();
	}

	private void startGetMsgTask(FindPswComfirmMsgTask.GetComfirmMsgParam param) {
		if (mFindPswListener != null) {
			mFindPswListener.onBeforeGetResult();
		}
		cancelCheckTask();
		mGetComfirmMsgTask = new FindPswComfirmMsgTask(mFindPswListener);
		// True here, while the mobile page passes false when it asks again; the task decides what
		// the flag changes.
		mGetComfirmMsgTask.setNextStepVaule(true);
		mGetComfirmMsgTask.executeCompat(param);
	}

	/**
	 * Cancels the task in mGetComfirmMsgTask only when it is RUNNING; a pending or finished task
	 * keeps its reference until the next start replaces it.
	 */
	private void cancelCheckTask() {
		if (mGetComfirmMsgTask != null && mGetComfirmMsgTask.getStatus() == AsyncTask.Status.RUNNING) {
			mGetComfirmMsgTask.cancel(true);
			mGetComfirmMsgTask = null;
		}
	}
}
