/*
 * Mobile step of password recovery: it shows the phone number passed in the arguments, starts a
 * 60-second wait on the send button, and takes the code the user received. The send button runs
 * FindPswComfirmMsgTask for the mobile channel with the stored get-message verify code. The
 * next-step button runs FindPswSmsVerifyTask with the phone number, the next-step verify code and
 * the typed code. Both tasks share the listener from newInstance, which is told before each
 * request. Each task type has its own slot, cancelled if running before a new start of that type
 * and on destroy.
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
import com.oppo.usercenter.opensdk.parse.FindPswComfirmMsgTask;
import com.oppo.usercenter.opensdk.parse.FindPswSmsVerifyTask;
import com.oppo.usercenter.opensdk.util.GetResource;
import com.oppo.usercenter.opensdk.util.UcSdkUtil;
import com.oppo.usercenter.opensdk.widget.CustomToast;
import com.oppo.usercenter.opensdk.widget.InputView;
import com.oppo.usercenter.opensdk.widget.WaitTimeButton;

/**
 * 通过手机找回，填写验证码界面
 */
public class FindPswVerifyByMobileFragment extends Fragment implements
		View.OnClickListener {
	private InputView mMobileInput;
	private InputView mAutoCodeInput;
	private WaitTimeButton mWaitTimeButton;
	
	private FindPswComfirmMsgTask mGetComfirmMsgTask;
	private FindPswSmsVerifyTask mVerifySmsCodeTask;
	
	/**
	 * Verify code sent when asking for a new message; it is set by setParamsValue or by onResume
	 * from the arguments, and written again by each getComfirmMsg call.
	 */
	private String mGetMsgVerifyCode;
	/**
	 * Set by newInstance, so each fragment reports to the page that made it.
	 */
	private AccountFindPswListener mFindPswListener;
	/**
	 * Verify code and phone number for the check request, read from the arguments in onResume; the
	 * phone number also goes out as the token of both requests instead of what is typed in the
	 * field.
	 */
	private String mNextVerifyCode;
	private String mMobile;

	public static FindPswVerifyByMobileFragment newInstance(
			AccountFindPswListener listener) {
		FindPswVerifyByMobileFragment fragment = new FindPswVerifyByMobileFragment();
		fragment.mFindPswListener = listener;
		return fragment;
	}
	
	/**
	 * 获取验证码接口请求参数值设置
	 */
	public void setParamsValue(String verifyCode) {
		// onResume overwrites this value whenever arguments exist, even with null if the key is
		// missing, so a value set here lasts only when the fragment has no arguments.
		mGetMsgVerifyCode = verifyCode;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				GetResource.getLayoutResource(getActivity(),
						"uc_fragment_findpsw_verify_by_mobile"), container,
				false);
		mMobileInput = (InputView) view.findViewById(GetResource
				.getIdResource(getActivity(), "activity_bind_mobile_et_mobile"));
		mAutoCodeInput = (InputView) view.findViewById(GetResource
				.getIdResource(getActivity(), "activity_bind_mobile_et_smscode"));
		// Asks the code field to cap its input at 4 characters.
		mAutoCodeInput.setMaxLenght(4);
		mWaitTimeButton = (WaitTimeButton) view.findViewById(GetResource.getIdResource(
				getActivity(), "fragment_bind_mobile_bt_send"));
		mWaitTimeButton.setOnClickListener(this);
		
		view.findViewById(GetResource.getIdResource(
				getActivity(), "fragment_register_nextstep_btn")).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Bundle bundle = getArguments();
		if(bundle != null){
			// Read on every resume, so coming back to the page reloads all three values from the
			// arguments.
			mNextVerifyCode = bundle.getString("CheckByMobile_verifyCode");
			mGetMsgVerifyCode = bundle.getString("CheckByMobile_getSmsVerifyCode");
			mMobile = bundle.getString("CheckByMobile_mobile");
		}
		initViews(mMobile);
	}

	private void initViews(String moblie) {
		if (!TextUtils.isEmpty(moblie)) {
			mMobileInput.setInputText(moblie);
		}

		mMobileInput.setDelImgVisibility(View.INVISIBLE);
		mAutoCodeInput.inputFocus();

		// Runs on every resume, so the 60-second wait restarts each time the page returns to the
		// front.
		mWaitTimeButton.startTimer(60);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelCheckCodeTask();
		cancelGetMsgTask();
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener and are told apart by comparing the clicked id with the
		// ids looked up by name.
		int viewId = v.getId();
		if (viewId == GetResource.getIdResource(getActivity(),
				"fragment_bind_mobile_bt_send")) {
			if (checkMobileInput()) {
				UcSdkUtil.hideSoftInput(getActivity());
				getComfirmMsg(mGetMsgVerifyCode,
						FindPswComfirmMsgTask.GetComfirmMsgParam.GET_COMFIRM_MSG_CHANNEL_MOBILE);
			}
		} else if (viewId == GetResource.getIdResource(getActivity(),
				"fragment_register_nextstep_btn")) {
			if (checkInput()) {
				requestCheckAutoCode();
			}
		}
	}
	
	/**
	 * The token is the phone number from the arguments, not the field content; the auth code is
	 * the text that passed checkInput.
	 */
	private void requestCheckAutoCode(){
		FindPswSmsVerifyTask.CheckSecurityAutoCodeParam param = new FindPswSmsVerifyTask.CheckSecurityAutoCodeParam();
		param.token = mMobile;
		param.verifyCode = mNextVerifyCode;
		param.authCode = mAutoCodeInput.getInputContent();
		startCheckCodeTask(param);
	}

	/**
	 * 请求向手机重新发送验证码
	 */
	private void getComfirmMsg(String verifycode, int channel) {
		FindPswComfirmMsgTask.GetComfirmMsgParam param = new FindPswComfirmMsgTask.GetComfirmMsgParam();
		mGetMsgVerifyCode = verifycode;
		param.token = mMobile;
		param.verifyCode = verifycode;
		param.channel = channel;
		startGetMsgTask(param);
	}

	private void startGetMsgTask(FindPswComfirmMsgTask.GetComfirmMsgParam param) {
		if (mFindPswListener != null) {
			mFindPswListener.onBeforeGetResult();
		}
		cancelGetMsgTask();
		mGetComfirmMsgTask = new FindPswComfirmMsgTask(mFindPswListener);
		// Passes false, whereas the choice page passes true when it asks for the first message;
		// the task alone decides what the flag changes.
		mGetComfirmMsgTask.setNextStepVaule(false);
		mGetComfirmMsgTask.executeCompat(param);
	}

	private void cancelGetMsgTask() {
		if (mGetComfirmMsgTask != null
				&& mGetComfirmMsgTask.getStatus() == AsyncTask.Status.RUNNING) {
			mGetComfirmMsgTask.cancel(true);
			mGetComfirmMsgTask = null;
		}
	}

	private void startCheckCodeTask(FindPswSmsVerifyTask.CheckSecurityAutoCodeParam param) {
		if(mFindPswListener != null){
			mFindPswListener.onBeforeGetResult();
		}
		cancelCheckCodeTask();
		mVerifySmsCodeTask = new FindPswSmsVerifyTask(mFindPswListener);
		mVerifySmsCodeTask.executeCompat(param);
	}

	private void cancelCheckCodeTask() {
		if (mVerifySmsCodeTask != null
				&& mVerifySmsCodeTask.getStatus() == AsyncTask.Status.RUNNING) {
			mVerifySmsCodeTask.cancel(true);
			mVerifySmsCodeTask = null;
		}
	}

	/**
	 * check手机号码是否已填写，网络是否可用
	 */
	private boolean checkMobileInput() {
		// Only the emptiness of the typed number is checked; when UcSdkUtil.showNetWorkError
		// returns true the check also fails, and any message for that case is left to that call.
		String mobile = mMobileInput.getInputContent();
		if (TextUtils.isEmpty(mobile)) {
			mMobileInput.inputFocus();
			CustomToast.showToast(getActivity(), GetResource.getStringResource(getActivity(),
					"toast_register_mobile_empty"));
			return false;
		}
		if (UcSdkUtil.showNetWorkError(getActivity())) {
			return false;
		}
		return true;
	}

	/**
	 * check验证码是否合法
	 */
	private boolean checkInput() {
		String autoCode = mAutoCodeInput.getInputContent();
		Context context = getActivity();
		// Runs checkMobileInput first, so an empty phone field or a network error blocks the code
		// check too.
		if (!checkMobileInput()) {
			return false;
		}

		int minLength = 4;
		int show = 0;
		if (TextUtils.isEmpty(autoCode)) {
			mAutoCodeInput.inputFocus();
			show = GetResource.getStringResource(getActivity(),
					"fragment_register_smscode_empty");
			CustomToast.showToast(context, show);
			return false;
		} else {
			// With minLength 4 this becomes ^[0-9]{4,6}$: "1234" and "123456" pass, while "123"
			// and "12a4" fail with the tips toast.
			String autoCodePatten = "^[0-9]{" + minLength + ",6}$";
			Matcher mc = PatternFactory.create(autoCodePatten).matcher(autoCode);
			if (!mc.find()) {
				mAutoCodeInput.inputFocus();
				show = GetResource.getStringResource(getActivity(),
						"fragment_register_smscode_tips");
				CustomToast.showToast(context, show);
				return false;
			}
		}

		if (autoCode.length() < minLength) {
			mAutoCodeInput.inputFocus();
			show = GetResource.getStringResource(getActivity(),
					"fragment_register_smscode_tips");
			CustomToast.showToast(context, show);
			return false;
		}

		if (UcSdkUtil.showNetWorkError(context)) {
			return false;
		}
		// The keyboard is hidden only when every check has passed.
		UcSdkUtil.hideSoftInput(getActivity());
		return true;
	}

}
