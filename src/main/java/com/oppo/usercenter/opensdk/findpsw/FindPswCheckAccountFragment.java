/*
 * First recovery step: reads an account identifier, checks its form locally, then starts a
 * background status lookup. The lookup's reply goes straight to the listener rather than back to
 * this fragment. Starting a new request and onDestroy both cancel a lookup that is still running.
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

import com.oppo.usercenter.opensdk.PatternFactory;
import com.oppo.usercenter.opensdk.parse.FindPswCheckStatuTask;
import com.oppo.usercenter.opensdk.util.GetResource;
import com.oppo.usercenter.opensdk.util.UcSdkUtil;
import com.oppo.usercenter.opensdk.widget.CustomToast;
import com.oppo.usercenter.opensdk.widget.InputView;

public class FindPswCheckAccountFragment extends Fragment implements View.OnClickListener {

	private InputView mInputView;

	/**
	 * Set by newInstance, so each fragment reports to the page that made it.
	 */
	private AccountFindPswListener mFindPswListener;

	/**
	 * The lookup started last; it is reset to null only when it is cancelled while running.
	 */
	private FindPswCheckStatuTask mSercurityStatuTask;

	public static FindPswCheckAccountFragment newInstance(AccountFindPswListener listener) {
		FindPswCheckAccountFragment fragment = new FindPswCheckAccountFragment();
		fragment.mFindPswListener = listener;
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so mInputView already exists when the field is prefilled and
		// focused.
		mInputView.setInputText(UcSdkUtil.getLocalPhoneNO(getActivity()));
		mInputView.inputFocus();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(
				GetResource.getLayoutResource(getActivity(), "uc_fragment_findpsw_check_account"), container, false);
		mInputView = (InputView) view.findViewById(GetResource.getIdResource(getActivity(),
				"findpsw_mobile_input_view"));
		view.findViewById(GetResource.getIdResource(getActivity(), "findpsw_check_mobile_btn")).setOnClickListener(
				this);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelCheckTask();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == GetResource.getIdResource(getActivity(), "findpsw_check_mobile_btn")) {
			clickNextStep();
		}
	}

	private void clickNextStep() {
		// Input is lowercased before every check, so both the patterns and the request see
		// lowercase text.
		String userName = mInputView.getInputContent().toLowerCase();
		Context context = getActivity();
		if (TextUtils.isEmpty(userName)) {
			mInputView.inputFocus();
			CustomToast.showToast(context,
					GetResource.getStringResource(getActivity(), "fragment_findpsw_check_account_empty_error"));
			return;
		}
		// && binds tighter than ||, so an email must match both email patterns, while a phone,
		// user name or real name needs to match only one. Examples: 1 followed by ten digits
		// passes as a phone; "ab" passes as a user name (2 to 12 letters, digits or CJK
		// characters); a single "a" matches nothing and gets the format-error toast.
		if (PatternFactory.create("^[a-zA-Z0-9]{1}[a-zA-Z0-9\\+\\_\\-\\*\\~\\!\\#\\$\\\\%\\^\\&\\.]{0,39}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,39}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,39})+$")
				.matcher(userName).find() 
				&& PatternFactory.create("^(\\w+((-\\w+)|(\\.\\w+))*)+\\w+((-\\w+)|(\\.\\w+))*@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$").matcher(userName).find()// 邮箱
				|| PatternFactory.create("^[1]{1}[0-9]{10}$").matcher(userName).find()// 手机号
				|| PatternFactory.create("^[a-zA-Z0-9\\u4e00-\\u9fa5]{2,12}$").matcher(userName).find() //用户名
				|| PatternFactory.create("^[\\u4e00-\\u9fa5]{1,6}$").matcher(userName).find() // 真实姓名
			) {
			// The lookup starts only when showNetWorkError returns false. The listener's progress
			// dialog is raised first, so its result callback can hide it.
			if (!UcSdkUtil.showNetWorkError(context)) {
				if (mFindPswListener != null) {
					mFindPswListener.onBeforeGetResult();
				}
				startGetSecurityStatus(userName);
			}
		} else {
			CustomToast.showToast(context,
					GetResource.getStringResource(getActivity(), "fragment_findpsw_check_account_format_error"));
			mInputView.inputFocus();
		}
	}

	private void startGetSecurityStatus(String username) {
		// Cancelling first keeps a second tap from leaving a lookup that is still running
		// alongside the new one.
		cancelCheckTask();
		mSercurityStatuTask = new FindPswCheckStatuTask(mFindPswListener);
		mSercurityStatuTask.executeCompat(username);
	}

	private void cancelCheckTask() {
		// Only a RUNNING task is cancelled; a pending or finished one is left as it is and simply
		// replaced.
		if (mSercurityStatuTask != null && mSercurityStatuTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSercurityStatuTask.cancel(true);
			mSercurityStatuTask = null;
		}
	}

}
