/*
 * Second registration step: takes the SMS code sent to the mobile number and asks the server to
 * check it, reporting progress and results through an AccountRegisterListener. The mobile, server
 * code, code length and expiry come from a RegisterCheckMobileResult. It is either set directly or
 * read from the "reginfo" argument on first resume, which then shows the tip and starts two
 * timers: a 60-second resend wait and an expiry countdown that blanks the stored code. An SMS
 * receiver registered with the host activity fills in codes from matching senders. Next step
 * validates the input and runs RegisterCodeCheckTask, resend runs RegisterMobileCheckTask again,
 * and onDestroy tears down the receiver, tasks and timers.
 */
package com.oppo.usercenter.opensdk.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.SmsMessage;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.oppo.usercenter.opensdk.parse.RegisterCodeCheckTask;
import com.oppo.usercenter.opensdk.parse.RegisterMobileCheckTask;
import com.oppo.usercenter.opensdk.util.GetResource;
import com.oppo.usercenter.opensdk.util.SMSCodeProvider;
import com.oppo.usercenter.opensdk.util.UcSdkUtil;
import com.oppo.usercenter.opensdk.widget.CustomToast;
import com.oppo.usercenter.opensdk.widget.InputView;
import com.oppo.usercenter.opensdk.widget.WaitTimeButton;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 输入手机验证码界面.
 */
public class RegisterCheckCodeFragment extends Fragment implements View.OnClickListener, InputView.TextChangedListener {
    private InputView mInputView;
    private TextView  mCheckCodeTipTV;
    private WaitTimeButton mReSendBtn;
    private Button        mNextStepBtn;

    /**
     * Set only through newInstance; each direct call is null-guarded, and it is handed as is to
     * both tasks.
     */
    private AccountRegisterListener mRegisterListener;
    // 短信验证
    private RegisterMobileCheckTask.RegisterCheckMobileResult mCheckMobileResult;
    /**
     * Task handles are kept so a running task can be cancelled before a new one starts and in
     * onDestroy.
     */
    private        RegisterMobileCheckTask                    mMoblieCheckTask;
    private        RegisterCodeCheckTask                      mCodeCheckTask;

    public static RegisterCheckCodeFragment newInstance(AccountRegisterListener listener) {
        RegisterCheckCodeFragment fragment = new RegisterCheckCodeFragment();
        // The listener is stored only in this field, not in the arguments Bundle.
        fragment.mRegisterListener = listener;
        return fragment;
    }

    public void setCheckMobileResult(RegisterMobileCheckTask.RegisterCheckMobileResult result) {
        mCheckMobileResult = result;
    }

    /*
     * 验证码检验页面
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(GetResource.getLayoutResource(getActivity(), "uc_fragment_register_check_code"), container, false);
        mInputView = (InputView) view.findViewById(GetResource.getIdResource(getActivity(), "register_code_input_view"));
        mCheckCodeTipTV = (TextView) view.findViewById(GetResource.getIdResource(getActivity(), "register_code_tips"));
        mReSendBtn = (WaitTimeButton) view.findViewById(GetResource.getIdResource(getActivity(), "fragment_resend_verifycode_btn"));
        mNextStepBtn = (Button) view.findViewById(GetResource.getIdResource(getActivity(), "fragment_register_nextstep_btn"));

        mReSendBtn.setOnClickListener(this);
        mNextStepBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mInputView.setInputType(InputType.TYPE_CLASS_NUMBER); // 验证输入类型为数字
        mInputView.inputFocus();
        mInputView.setTextChangedListener(this);
        // Registered here and unregistered in onDestroy; Integer.MAX_VALUE priority puts it first
        // among receivers of the ordered SMS broadcast.
        smsBroadCastReceiver = new SmsBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        intentFilter.setPriority(Integer.MAX_VALUE);
        getActivity().registerReceiver(smsBroadCastReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setup runs only while no result is held: the first such resume loads it from the
        // "reginfo" argument, or uses an empty result when there are no arguments, then starts
        // views and timers; later resumes change nothing.
        if (mCheckMobileResult == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                mCheckMobileResult = (RegisterMobileCheckTask.RegisterCheckMobileResult) bundle.getSerializable("reginfo");
            } else {
                mCheckMobileResult = new RegisterMobileCheckTask.RegisterCheckMobileResult();
            }
            initViews(mCheckMobileResult.mobile);
        }
    }

    private void initViews(String mobile) {
        // With no mobile the tip is hidden; the timers start either way.
        if (!TextUtils.isEmpty(mobile)) {
            String tips = getActivity().getString(GetResource.getStringResource(getActivity(), "fragment_register_code_tips"), mobile);
            mCheckCodeTipTV.setText(Html.fromHtml(tips));
        } else {
            mCheckCodeTipTV.setVisibility(View.GONE);
        }
        startTimers();
    }

    @Override
    public void onDestroy() {
        // Balances the registerReceiver call in onActivityCreated; tasks and both timers are
        // stopped too.
        getActivity().unregisterReceiver(smsBroadCastReceiver);
        cancelCheckMobileTask();
        cancelCheckCodeTask();
        mReSendBtn.onDestory();
        if (outTimer != null) {
            outTimer.cancel();
            outTimer = null;
        }
        super.onDestroy();
    }

    /****************
     * 计时器
     *********************/
    public void startTimers() {
        mReSendBtn.startTimer(60); // 重获验证短信：60s
        // Starts the code expiry countdown alongside the resend wait.
        startOutTimer();
    }

    private Timer outTimer;
    private void startOutTimer() {
        // An earlier countdown is cancelled so only one timer can clear the code.
        if (outTimer != null) {
            outTimer.cancel();
        }
        outTimer = new Timer();
        // First tick after 1 s, then every 1 s on the Timer's own thread; with deadline 60 the
        // code is blanked on the 60th tick, about 60 s after start.
        outTimer.schedule(new TimerTask() {
            // Copies deadline once when the task is built, so later changes to the result's
            // deadline don't affect this countdown.
            int countdown = mCheckMobileResult.deadline;//timeout  second
            @Override
            public void run() {
                countdown--;
                if(countdown == 0){
                    // An empty verifyCode is what checkVerifyCode treats as an expired code.
                    mCheckMobileResult.verifyCode = "";
                    if(outTimer != null){
                        outTimer.cancel();
                        outTimer = null;
                    }
                }
            }
        }, 1000, 1000);
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId == GetResource.getIdResource(getActivity(), "fragment_resend_verifycode_btn")){
            resendSMSCode();
        }else if(viewId == GetResource.getIdResource(getActivity(), "fragment_register_nextstep_btn")){
            checkVerifyCode();
        }
    }

    private void checkVerifyCode(){
        String smsCode = mInputView.getInputContent();
        Context context = getActivity();
        // Checks run in order: network, expiry, empty input, then exact length; only when all pass
        // does the listener get onRegisterStart and the check task start.
        if (UcSdkUtil.showNetWorkError(context)) {
            return;
        }
        if(TextUtils.isEmpty(mCheckMobileResult.verifyCode)){
            CustomToast.showToast(context, GetResource.getStringResource(getActivity(), "fragment_register_smscode_timeout"));
            return;
        }
        if (TextUtils.isEmpty(smsCode)) {
            mInputView.inputFocus();
            CustomToast.showToast(context, GetResource.getStringResource(getActivity(), "fragment_register_smscode_empty"));
        }else if (smsCode.length() != mCheckMobileResult.codeLen) {
            mInputView.inputFocus();
            CustomToast.showToast(context, GetResource.getStringResource(getActivity(), "fragment_register_smscode_tips"));
        }else {
            if(mRegisterListener != null){
                mRegisterListener.onRegisterStart();
            }
            startCheckCodeTask(smsCode);
        }
    }

    /****************
     * 短信校验
     *********************/
    private void startCheckCodeTask(String smsCode) {
        cancelCheckCodeTask();
        mCodeCheckTask = new RegisterCodeCheckTask(mRegisterListener);
        // Sends mobile, the stored server code and the typed code, in that order.
        mCodeCheckTask.executeCompat(
                mCheckMobileResult.mobile, mCheckMobileResult.verifyCode, smsCode);
    }

    private void cancelCheckCodeTask() {
        // Only a RUNNING task is cancelled, with interrupt; a pending or finished one is left
        // alone and its handle is replaced by the next start.
        if (mCodeCheckTask != null && mCodeCheckTask.getStatus() == AsyncTask.Status.RUNNING) {
            mCodeCheckTask.cancel(true);
            mCodeCheckTask = null;
        }
    }

    /*******************
     * 重新获取验证码
     **********************/
    private void resendSMSCode() {
        // Resend does nothing without a mobile number.
        if(!TextUtils.isEmpty(mCheckMobileResult.mobile)){
            if(mRegisterListener != null){
                mRegisterListener.onRegisterStart();
            }
            startCheckMobileTask(mCheckMobileResult.mobile);
        }
    }

    // 重发验证码
    private void startCheckMobileTask(String mobile) {
        cancelCheckMobileTask();
        mMoblieCheckTask = new RegisterMobileCheckTask(mRegisterListener);
        mMoblieCheckTask.setNextStepValue(false);
        mMoblieCheckTask.executeCompat(mobile);
    }

    private void cancelCheckMobileTask() {
        if (mMoblieCheckTask != null && mMoblieCheckTask.getStatus() == AsyncTask.Status.RUNNING) {
            mMoblieCheckTask.cancel(true);
            mMoblieCheckTask = null;
        }
    }

    /****************
     * 短信广播
     *********************/
    private SmsBroadCastReceiver smsBroadCastReceiver;

    private class SmsBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the raw PDUs from the "pdus" extra of the SMS_RECEIVED broadcast.
            Bundle bundle = intent.getExtras();
            Object[] pdus = (Object[]) bundle.get("pdus");
            //building SmsMessage from pdus
            SmsMessage[] sms = new SmsMessage[pdus.length];
            for (int i = 0; i < pdus.length; i++) {
                sms[0] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                // Only messages whose sender matches either SMSCodeProvider pattern fill the
                // input; others are ignored.
                if(SMSCodeProvider.SMSMachineMobile.matcher(sms[0].getDisplayOriginatingAddress()).find() ||
                        SMSCodeProvider.SMSMachineUnicom.matcher(sms[0].getDisplayOriginatingAddress()).find()) {
                    // Fills and focuses the field but does not submit; the user still taps next
                    // step.
                    mInputView.setInputText(SMSCodeProvider.getSMSCode(sms[0]));
                    mInputView.inputFocus();
                }
            }
        }
    }

    @Override
    public void afterChanged(int length) {
        // From 4 characters on, the resend button is enabled only when its wait timer is not
        // running; below 4 the button is left as it is.
        if(length >= 4){
            mReSendBtn.setEnabled(false);
            if(!mReSendBtn.isWaitTiming()){
                mReSendBtn.setEnabled(true);
            }
        }
    }
}
