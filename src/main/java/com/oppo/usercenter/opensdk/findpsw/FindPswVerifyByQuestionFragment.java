/*
 * Security-question step of password recovery: the question comes from a serialized
 * CheckSecurityQuestionParam in the arguments, and the user types an answer. The next-step button
 * validates the answer and sends the same param object, now carrying it, through
 * FindPswCheckQuestionTask. The listener from newInstance is told before the request and is handed
 * to the task for the result. A running task is cancelled before a new one starts and when the
 * fragment is destroyed.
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
import android.widget.TextView;

import java.util.regex.Matcher;

import com.oppo.usercenter.opensdk.PatternFactory;
import com.oppo.usercenter.opensdk.parse.FindPswCheckQuestionTask;
import com.oppo.usercenter.opensdk.util.GetResource;
import com.oppo.usercenter.opensdk.util.UcSdkUtil;
import com.oppo.usercenter.opensdk.widget.CustomToast;
import com.oppo.usercenter.opensdk.widget.InputView;

public class FindPswVerifyByQuestionFragment extends Fragment {
	/**
	 * Set by newInstance, so each fragment reports to the page that made it.
	 */
	private AccountFindPswListener mListener;
	private FindPswCheckQuestionTask mCheckQuestionTask;
	private TextView mQuestionTV;
	private InputView mInputView;
	
	/**
	 * Loaded once from the arguments and kept afterwards; the answer is written into this same
	 * object before each check request.
	 */
	private FindPswCheckQuestionTask.CheckSecurityQuestionParam mParam;
	
	public static FindPswVerifyByQuestionFragment newInstance(AccountFindPswListener listener){
		FindPswVerifyByQuestionFragment fragment = new FindPswVerifyByQuestionFragment();
		fragment.mListener = listener;
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(GetResource.getLayoutResource(
				getActivity(), "uc_fragment_findpsw_secret_question"), container,
				false);
		mQuestionTV = (TextView) view.findViewById(GetResource.getIdResource(getActivity(), "check_secret_question_title"));
		mInputView = (InputView) view.findViewById(GetResource.getIdResource(getActivity(), "findpsw_question_input_view"));
		// mCheckListener is set by a field initializer, so it already exists when the view is
		// built here.
		view.findViewById(GetResource.getIdResource(getActivity(), "findpsw_next_step")).setOnClickListener(mCheckListener);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mInputView.inputFocus();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		doOnResume();
	}
	
	private void doOnResume(){
		// Only the first resume that finds arguments loads the param; later resumes reuse it and
		// just set the question text again.
		if(mParam == null){
			Bundle bundle = getArguments();
			if(bundle != null){
				mParam = (FindPswCheckQuestionTask.CheckSecurityQuestionParam) bundle.getSerializable("CheckSecurityQuestionParam");
			}
		}
		if(mParam != null){
			mQuestionTV.setText(mParam.question);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelCheckQTask();
	}
	
	private final View.OnClickListener mCheckListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(checkInput()){
				checkSecretQustion();
			}
		}
	};
	
	private boolean checkInput() {
		String answer = mInputView.getInputContent();
		Context context = getActivity();
		int show = 0;
		if (TextUtils.isEmpty(answer)) {
			show = GetResource.getStringResource(getActivity(),
					"fragment_check_security_question_empty_error");
			CustomToast.showToast(context, show);
			return false;
		} else {
			// Allows 1 to 20 characters, each a letter, a digit or a character in the given
			// Unicode range: "abc1" passes, while an answer with a space or more than 20
			// characters fails with the format toast.
			String idCodePatten = "^[a-zA-Z0-9\\u4e00-\\u9fa5]{1,20}$";
			Matcher mc = PatternFactory.create(idCodePatten).matcher(answer);
			if (!mc.find()) {
				show = GetResource.getStringResource(getActivity(),
						"fragment_check_security_question_format_error");
				CustomToast.showToast(context, show);
				return false;
			}
		}

		UcSdkUtil.hideSoftInput(getActivity());
		return true;
	}
	
	private void checkSecretQustion(){
		// Without a param nothing is sent, even though checkInput has already passed and hidden
		// the keyboard.
		if(mParam != null){
			mParam.answer = mInputView.getInputContent();
			if(mListener != null){
				mListener.onBeforeGetResult();
			}
			// The cancel runs here, before startCheckQTask, which itself only creates and runs the
			// new task.
			cancelCheckQTask();
			startCheckQTask(mParam);
		}
	}
	
	private void startCheckQTask(FindPswCheckQuestionTask.CheckSecurityQuestionParam params){
		mCheckQuestionTask = new FindPswCheckQuestionTask(mListener);
		mCheckQuestionTask.executeCompat(params);
	}
	
	private void cancelCheckQTask(){
		if(mCheckQuestionTask != null && mCheckQuestionTask.getStatus() == AsyncTask.Status.RUNNING){
			mCheckQuestionTask.cancel(true);
			mCheckQuestionTask = null;
		}
	}

}
