/*
 * Collects a phone number for registration and starts a RegisterMobileCheckTask that reports to
 * the listener passed to newInstance. Before starting, it checks that the terms box is ticked and
 * the number is not empty. Views are found by resource names looked up at runtime. Clicks on the
 * submit button and on the terms text both go through onClick. At most one check task is held in
 * mMoblieCheckTask; starting a new one or destroying the fragment first cancels one that is still
 * running.
 */
package com.oppo.usercenter.opensdk.register;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.oppo.usercenter.opensdk.parse.RegisterMobileCheckTask;
import com.oppo.usercenter.opensdk.util.GetResource;
import com.oppo.usercenter.opensdk.util.UcSdkUtil;
import com.oppo.usercenter.opensdk.widget.CustomToast;
import com.oppo.usercenter.opensdk.widget.InputView;

/**
 * MobileNO Regist view
 */
public class RegisterCheckMobileFragment extends Fragment implements View.OnClickListener {

    private InputView mInputView;

    private CheckBox mCheckBox;

    private RegisterMobileCheckTask mMoblieCheckTask;

    /**
     * Set only by newInstance and not saved in the arguments, so it is null on a fragment built
     * any other way; checkMobile checks for null before calling it, but the task is still given
     * the value as is.
     */
    private AccountRegisterListener mRegisterListener;

    /**
     * Use this factory instead of the constructor so that the listener is attached before any
     * click can reach checkMobile.
     */
    public static RegisterCheckMobileFragment newInstance(AccountRegisterListener registerListener) {
        RegisterCheckMobileFragment fragment = new RegisterCheckMobileFragment();
        fragment.mRegisterListener = registerListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(GetResource.getLayoutResource(getActivity(),
                "uc_fragment_register_check_mobile"),
                container, false);
        mInputView = (InputView) view.findViewById(GetResource.getIdResource(getActivity(),
                "register_mobile_input_view"));
        mCheckBox = (CheckBox) view.findViewById(GetResource.getIdResource(getActivity(),
                "register_attention_matter_agree"));
        Button submitButton = (Button) view.findViewById(GetResource.getIdResource(getActivity(),
                "register_check_mobile_btn"));
        TextView regClauseTV = (TextView) view.findViewById(GetResource.getIdResource(getActivity(),
                "register_clause"));
        regClauseTV.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mInputView.setInputType(InputType.TYPE_CLASS_PHONE);
        // The input type is set to phone before the prefill, so the device's own number from
        // UcSdkUtil.getLocalPhoneNO is shown in a phone field and focused, ready to edit.
        mInputView.setInputText(UcSdkUtil.getLocalPhoneNO(getActivity()));
        mInputView.inputFocus();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a running check from reporting to the listener after this screen
        // is gone.
        cancelCheckTask();
    }

    /**
     * Checks run in a fixed order and stop at the first failure. For example, with the box
     * unticked and the field empty, only the "not read" toast is shown and the field does not get
     * focus.
     */
    private void checkMobile() {
        String mobile = mInputView.getInputContent();
        Context context = getActivity();
        if (!mCheckBox.isChecked()) {
            CustomToast.showToast(context,
                    getString(GetResource.getStringResource(getActivity(),
                            "toast_register_mobile_not_read")));
            return;
        }
        if (TextUtils.isEmpty(mobile)) {
            mInputView.inputFocus();
            CustomToast.showToast(context,
                    GetResource.getStringResource(getActivity(), "toast_register_mobile_empty"));
            return;
        }
        // The task starts only when showNetWorkError returns false; otherwise onRegisterStart is
        // not called and nothing runs.
        if (!UcSdkUtil.showNetWorkError(context)) {
            if (mRegisterListener != null) {
                mRegisterListener.onRegisterStart();
            }
            startCheckTask(mobile);
        }
    }


    private void startCheckTask(String mobile) {
        // Cancelling any running check first means only the newest number's result can reach the
        // listener.
        cancelCheckTask();
        mMoblieCheckTask = new RegisterMobileCheckTask(mRegisterListener);
        mMoblieCheckTask.setNextStepValue(true);
        mMoblieCheckTask.executeCompat(mobile);
    }

    private void cancelCheckTask() {
        // Only a RUNNING task is cancelled and cleared; a pending or finished task stays
        // referenced until startCheckTask replaces it.
        if (mMoblieCheckTask != null && mMoblieCheckTask.getStatus() == AsyncTask.Status.RUNNING) {
            mMoblieCheckTask.cancel(true);
            mMoblieCheckTask = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name on every click and compared with the clicked view; views with
        // other ids are ignored.
        int id = v.getId();
        if (id == GetResource.getIdResource(getActivity(),
                "register_check_mobile_btn")) {
            checkMobile();
        } else if (id == GetResource.getIdResource(getActivity(),
                "register_clause")) {
            jumpToRegClauseActivity();
        }
    }

    private void jumpToRegClauseActivity() {
        Intent intent = new Intent(getActivity(), RegisterClauseActivity.class);
        startActivity(intent);
    }

}
