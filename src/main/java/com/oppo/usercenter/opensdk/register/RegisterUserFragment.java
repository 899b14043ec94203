/*
 * Second registration step: the user sets a password for the mobile number checked in the previous
 * step. onResume reads the check result and the auth code from the arguments and shows the number.
 * The next button checks the password, encrypts it with MyCoder and starts a RegisterUserTask that
 * reports to the register listener. autoLogin is separate and public: it hashes a password, signs
 * the request with the app key and secret, and runs a LoginAccountTask for the login listener.
 * Each task field holds at most one task; starting one cancels a running one, and onDestroy
 * cancels both.
 */
package com.oppo.usercenter.opensdk.register;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.oppo.usercenter.opensdk.PatternFactory;
import com.oppo.usercenter.opensdk.login.AccountLoginListener;
import com.oppo.usercenter.opensdk.parse.LoginAccountTask;
import com.oppo.usercenter.opensdk.parse.RegisterMobileCheckTask;
import com.oppo.usercenter.opensdk.parse.RegisterUserTask;
import com.oppo.usercenter.opensdk.security.MyCoder;
import com.oppo.usercenter.opensdk.util.ApkInfoHelper;
import com.oppo.usercenter.opensdk.util.GetResource;
import com.oppo.usercenter.opensdk.util.HmacHelper;
import com.oppo.usercenter.opensdk.util.UcSdkUtil;
import com.oppo.usercenter.opensdk.widget.CustomToast;
import com.oppo.usercenter.opensdk.widget.InputView;

import java.util.regex.Pattern;

public class RegisterUserFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private TextView mRegMobileTxt;

    private InputView mInputView;

    private CheckBox mShowPsdBox;

    /**
     * Starts as an empty string and is replaced from "regautoCode" on each resume that has
     * arguments; Bundle.getString gives null when that key is absent.
     */
    private String mAuthCode = "";

    private RegisterMobileCheckTask.RegisterCheckMobileResult mCheckMobileResult;

    private RegisterUserTask mRegisterUserTask;

    private LoginAccountTask mLoginAccountTask;

    private AccountLoginListener mLoginListener;

    private AccountRegisterListener mRegisterListener;

    /**
     * The framework needs this no-argument constructor to recreate the fragment; both listeners
     * are null on an instance made this way.
     */
    public RegisterUserFragment() {
    }

    /**
     * Listeners passed here live only in fields, so they are lost if the framework recreates the
     * fragment through the empty constructor.
     */
    public RegisterUserFragment(AccountRegisterListener register, AccountLoginListener login) {
        mRegisterListener = register;
        mLoginListener = login;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(GetResource.getLayoutResource(getActivity(),
                "uc_fragment_register_set_password"),
                container, false);
        mRegMobileTxt = (TextView) view.findViewById(GetResource.getIdResource(getActivity(),
                "text_reg_success_account"));
        mInputView = (InputView) view.findViewById(GetResource.getIdResource(getActivity(),
                "register_password_input_view"));
        mShowPsdBox = (CheckBox) view.findViewById(GetResource.getIdResource(getActivity(),
                "register_show_pwd_checkbox"));
        mShowPsdBox.setOnCheckedChangeListener(this);
        TextView showPsdTV = (TextView) view.findViewById(GetResource.getIdResource(getActivity(),
                "register_show_pwd_tv"));
        showPsdTV.setOnClickListener(this);
        Button nextStepBtn = (Button) view.findViewById(GetResource.getIdResource(getActivity(),
                "register_check_mobile_btn"));
        nextStepBtn.setOnClickListener(this);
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
        // Arguments are read on every resume, not once, so the fields are refreshed each time the
        // fragment returns to the foreground.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCheckMobileResult = (RegisterMobileCheckTask.RegisterCheckMobileResult) bundle.getSerializable("reginfo");
            mAuthCode = bundle.getString("regautoCode");
        } else {
            mCheckMobileResult = new RegisterMobileCheckTask.RegisterCheckMobileResult();
        }
        // initViews hides the account line when the mobile number is null or empty, which covers
        // an empty result built when there are no arguments.
        initViews(mCheckMobileResult.mobile);
    }

    @Override
    public void onDestroy() {
        cancelRegisterUserTask();
        cancelLoginTask();
        super.onDestroy();
    }

    private void initViews(String mobile) {
        if (!TextUtils.isEmpty(mobile)) {

            // The mobile number is placed into a format string and the text is rendered as HTML,
            // so markup in that resource shows as styled text.
            String tips = getActivity().getString(
                    GetResource.getStringResource(getActivity(), "fragment_register_account_name"),
                    mobile);
            mRegMobileTxt.setText(Html.fromHtml(tips));
        } else {
            mRegMobileTxt.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The box's own state is read, which is the same as isChecked; this listener also fires
        // when the label toggles the box in onClick.
        if (mShowPsdBox.isChecked()) {
            //显示密码
            mInputView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            //隐藏密码
            mInputView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        String edtx = mInputView.getInputContent();
        //这里表示将光标移到EditText末端
        if (edtx != null) {
            mInputView.setSelection(edtx.length());
        } else {
            // If the content is null, the cursor falls back to position 0.
            mInputView.setSelection(0);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == GetResource.getIdResource(getActivity(),
                "register_show_pwd_tv")) {
            // Toggling the box here, instead of changing the transformation directly, lets
            // onCheckedChanged do the switch so the label and the box stay in step.
            mShowPsdBox.setChecked(!mShowPsdBox.isChecked());
        } else if (id == GetResource.getIdResource(getActivity(),
                "register_check_mobile_btn")) {
            clickValidate();
        }
    }

    /**
     * Checks run in order: empty first, then format, then network; each failure focuses the field
     * or shows a toast, and the method returns before any listener call.
     */
    private void clickValidate() {
        String password = mInputView.getInputContent();
        Context context = getActivity();
        if (TextUtils.isEmpty(password)) {
            mInputView.inputFocus();
            CustomToast.showToast(context,
                    GetResource.getStringResource(getActivity(), "toast_register_password_empty"));
            return;
        }

        // The anchors make find() test the whole string: 6 to 16 characters, all letters, digits
        // or underscore. For example, "abc_123" passes, "abc-123" fails because of '-', and
        // "abc12" fails because it has only 5 characters.
        Pattern pattern = PatternFactory.create("^[a-zA-Z0-9\\_]{6,16}$");
        if (!pattern.matcher(password).find()) {
            mInputView.inputFocus();
            CustomToast.showToast(context, GetResource.getStringResource(getActivity(),
                    "toast_register_password_format_error"));
            return;
        }

        if (!UcSdkUtil.showNetWorkError(context)) {
            if (mRegisterListener != null) {
                mRegisterListener.onRegisterStart();
            }
            RegisterUserTask.RegisterUserParams params = new RegisterUserTask.RegisterUserParams();
            // mobile and verifyCode come from the check result read in onResume, so clickValidate
            // depends on onResume having set mCheckMobileResult.
            String mobile = mCheckMobileResult.mobile;
            params.mobile = mobile;
            params.verifyCode = mCheckMobileResult.verifyCode;
            params.authCode = mAuthCode;
            params.initPswd = password;
            // The password is encrypted with the mobile number as input, and the ciphertext covers
            // the mobile number followed by that encrypted password. The plain password is also
            // sent, in initPswd.
            String pwdEnc = MyCoder.encryptPwd(mobile, password);
            params.password = pwdEnc;
            params.ciphertext = MyCoder.encryptCertification(mobile + pwdEnc);
            startRegisterUserTask(params);
        }
    }

    private void startRegisterUserTask(RegisterUserTask.RegisterUserParams params) {
        cancelRegisterUserTask();
        mRegisterUserTask = new RegisterUserTask(mRegisterListener);
        mRegisterUserTask.executeCompat(params);
    }

    private void cancelRegisterUserTask() {
        if (mRegisterUserTask != null && mRegisterUserTask.getStatus() == AsyncTask.Status.RUNNING) {
            mRegisterUserTask.cancel(true);
            mRegisterUserTask = null;
        }
    }

    /**
     * The password is first hashed with UcSdkUtil.getMD5 over its default-charset bytes. The
     * signature is HmacHelper.signMD5 over appKey + userName + hash, keyed with the app secret;
     * for example, key "k", user "u" and hash "h" sign the string "kuh".
     */
    public void autoLogin(Context context, String userName, String psw) {
        cancelLoginTask();
        psw = UcSdkUtil.getMD5(psw.getBytes());
        LoginAccountTask.LoginParams params = new LoginAccountTask.LoginParams();
        params.loginName = userName;
        params.passWord = psw;
        String appKey = ApkInfoHelper.getAppKey(context);
        String sign = ApkInfoHelper.getAppSecret(context);
        params.appKey = appKey;
        params.sign = HmacHelper.signMD5(appKey + userName + psw, sign);
        params.isVerifyCode = "2";
        params.verifyCode = "";
        // The task is built with getActivity(), not the context argument, so this must be called
        // while the fragment is attached.
        mLoginAccountTask = new LoginAccountTask(getActivity(), mLoginListener);
        mLoginAccountTask.executeCompat(params);
    }

    private void cancelLoginTask() {
        // As with the register task, only a RUNNING login task is cancelled and cleared; one in
        // any other state stays referenced until it is replaced.
        if (mLoginAccountTask != null && mLoginAccountTask.getStatus() == AsyncTask.Status.RUNNING) {
            mLoginAccountTask.cancel(true);
            mLoginAccountTask = null;
        }
    }
}
