/*
 * Final step of password recovery: the user types a new password twice, and checkInput validates
 * both entries. On a valid click, the password is encrypted with the verify code taken from the
 * fragment arguments and sent through a FindPswRestPswdTask. The listener given to newInstance is
 * told before the request starts and is handed to the task, which reports the result through it.
 * One task reference is held, and a running task is cancelled before a new start and on destroy.
 */
package com.oppo.usercenter.opensdk.findpsw;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.regex.Matcher;

import com.oppo.usercenter.opensdk.PatternFactory;
import com.oppo.usercenter.opensdk.parse.FindPswRestPswdTask;
import com.oppo.usercenter.opensdk.security.MyCoder;
import com.oppo.usercenter.opensdk.util.GetResource;
import com.oppo.usercenter.opensdk.widget.CustomToast;
import com.oppo.usercenter.opensdk.widget.InputView;

/**
 * 修改密码
 */
public class FindPswResetPswFragment extends Fragment implements View.OnClickListener {
	/**
	 * Filled in onCreateView; the validation and send code read both inputs, so they must not run
	 * before the view exists.
	 */
	private InputView mFirstNewPsw;
	private InputView mRepeatNewPsw;
	private FindPswRestPswdTask mSavePswTask;
	private AccountFindPswListener mListener;
	
	/**
	 * The listener is kept by this fragment, so it reports to the page that made it.
	 */
	public static FindPswResetPswFragment newInstance(AccountFindPswListener listener){
		FindPswResetPswFragment fragment = new FindPswResetPswFragment();
		fragment.mListener = listener;
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(GetResource.getLayoutResource(getActivity(), "uc_fragment_findpsw_reset_psw"), container, false);
		mFirstNewPsw = (InputView)view.findViewById(GetResource.getIdResource(getActivity(), "findpsw_first_input"));
		mRepeatNewPsw = (InputView)view.findViewById(GetResource.getIdResource(getActivity(), "findpsw_repeate_input"));
		view.findViewById(GetResource.getIdResource(getActivity(), "findpsw_reset_psw")).setOnClickListener(this);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelSavePswTask();
	}

	@Override
	public void onClick(View v) {
		if(checkInput()){
			startSavePswTask();
		}
	}
	
	/**
	 * Builds the request from the first input only, since checkInput has already made sure both
	 * inputs are equal.
	 */
	private void startSavePswTask(){
		String password = mFirstNewPsw.getInputContent();
		
		String verifyCode = getVerifyCode();
		FindPswRestPswdTask.ResetPasswordParam param = new FindPswRestPswdTask.ResetPasswordParam();
		param.verifyCode = verifyCode;
		String pwdEnc = MyCoder.encryptPwd(verifyCode, password);
		param.password = pwdEnc;
		// The encrypted password has to exist before this line, because the ciphertext is taken
		// over the verify code followed by that encrypted value; code "c" and encrypted password
		// "e" give the input "ce".
		param.ciphertext = MyCoder.encryptCertification(verifyCode + pwdEnc);
		startSavePswTask(param);
	}
	
	/**
	 * The listener hears about the request before it starts, and any earlier task still running is
	 * cancelled so it does not go on alongside the new one.
	 */
	private void startSavePswTask(FindPswRestPswdTask.ResetPasswordParam param){
		if(mListener != null){
			mListener.onBeforeGetResult();
		}
		cancelSavePswTask();
		mSavePswTask = new FindPswRestPswdTask(mListener);
		mSavePswTask.executeCompat(param);
	}
	
	private void cancelSavePswTask(){
		// Only a task in the RUNNING state is cancelled and dropped; a task that is pending or
		// finished keeps its reference until the next start replaces it.
		if(mSavePswTask != null && mSavePswTask.getStatus() == AsyncTask.Status.RUNNING){
			mSavePswTask.cancel(true);
			mSavePswTask = null;
		}
	}
	
	/**
	 * Returns an empty string when there are no arguments, and null when the arguments lack the
	 * key, since Bundle.getString returns null for a missing key.
	 */
	private String getVerifyCode(){
		String code = "";
		Bundle bundle = getArguments();
		if(bundle != null){
			code = bundle.getString("resetPsw_verifyCode");
		}
		return code;
	}
	
	/**
	 * Checks run in this order: first input non-empty, first input format, second input non-empty,
	 * second input format, then equality; the first failure focuses its field, shows a toast and
	 * returns false.
	 */
	private boolean checkInput() {
		boolean result = false;
		String newPwd = mFirstNewPsw.getInputContent();
		String repeatPwd = mRepeatNewPsw.getInputContent();
		Context context = getActivity();
		Matcher mc = null;
		if(TextUtils.isEmpty(newPwd)){
			mFirstNewPsw.inputFocus();
			CustomToast.showToast(context,
					GetResource.getStringResource(getActivity(), "fragment_local_pwd_new_empty"));
			return result;
		} else {
			// Allows 6 to 16 letters, digits or underscores: "abc_123" passes, "abc12" fails at
			// five characters, and "abc-123" fails on the hyphen.
			String pwdPatten = "^[a-zA-Z0-9\\_]{6,16}$";
			mc = PatternFactory.create(pwdPatten).matcher(newPwd);
			if(!mc.find()){
				mFirstNewPsw.inputFocus();
				CustomToast.showToast(
						context,
						GetResource.getStringResource(getActivity(),
								"fragment_local_pwd_format_error"));
				return result;
			}
		}
		if(TextUtils.isEmpty(repeatPwd)){
			mRepeatNewPsw.inputFocus();
			CustomToast.showToast(context,
					GetResource.getStringResource(getActivity(), "fragment_local_pwd_repeat_empty"));
			return result;
		} else {
			String pwdPatten = "^[a-zA-Z0-9\\_]{6,16}$";
			mc = PatternFactory.create(pwdPatten).matcher(repeatPwd);
			if(!mc.find()){
				mRepeatNewPsw.inputFocus();
				CustomToast.showToast(
						context,
						GetResource.getStringResource(getActivity(),
								"fragment_local_pwd_format_error"));
				return result;
			}
		}
		// Both inputs are known to be non-empty here, so only the equality test decides; "abc123"
		// against "abc124" focuses the second field.
		if(!TextUtils.isEmpty(newPwd) && !TextUtils.isEmpty(repeatPwd) && !newPwd.equals(repeatPwd)){
			mRepeatNewPsw.inputFocus();
			CustomToast.showToast(
					context,
					GetResource.getStringResource(getActivity(),
							"fragment_local_pwd_same_error"));
			return result;
		}
		result = true;
		return result;
	}

}
