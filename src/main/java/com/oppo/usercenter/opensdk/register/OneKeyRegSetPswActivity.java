/*
 * Lets a user who has just been registered by mobile number set a password, then logs them in with
 * it and reports the outcome to a caller through a Messenger. The launching Intent supplies the
 * Messenger and the mobile number. Submitting encrypts the password and runs OnKeyRegSetPswTask,
 * and its success callback starts LoginAccountTask with the same password. The plain password is
 * kept in mPsw between those two tasks, and one progress dialog stays up from submit until either
 * task fails or login finishes. Back and the header view open a confirm dialog whose positive
 * button sends a cancel result and closes the activity.
 */
package com.oppo.usercenter.opensdk.register;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nearme.aidl.UserEntity;
import com.oppo.usercenter.opensdk.SDKBaseActivity;
import com.oppo.usercenter.opensdk.connection.RequestHeaderHelper;
import com.oppo.usercenter.opensdk.login.AccountLoginListener;
import com.oppo.usercenter.opensdk.parse.CheckRegResultTask;
import com.oppo.usercenter.opensdk.parse.LoginAccountTask;
import com.oppo.usercenter.opensdk.parse.OnKeyRegSetPswTask;
import com.oppo.usercenter.opensdk.security.MyCoder;
import com.oppo.usercenter.opensdk.util.ApkInfoHelper;
import com.oppo.usercenter.opensdk.util.GetResource;
import com.oppo.usercenter.opensdk.util.HmacHelper;
import com.oppo.usercenter.opensdk.util.StringUtil;
import com.oppo.usercenter.opensdk.util.UcSdkUtil;
import com.oppo.usercenter.opensdk.widget.CustomAlertDialog;
import com.oppo.usercenter.opensdk.widget.CustomToast;
import com.oppo.usercenter.opensdk.widget.InputView;

public class OneKeyRegSetPswActivity extends SDKBaseActivity implements View.OnClickListener, OneKeyRegSetPswListener, AccountLoginListener {
    private InputView mInputView;
    private CheckBox   mCheckBox;
    /**
     * Rebuilt from the launching Intent's resultCode, resultMsg and mobile extras; only mobile is
     * read afterwards, for display, encryption and login.
     */
    private CheckRegResultTask.CheckRegResult mCheckRegResult;
    /**
     * Caller's Messenger from the Intent; when the extra is missing it stays null and results are
     * silently not delivered.
     */
    private Messenger  mOutMessenger;
    /**
     * Plain password captured at submit time; tryAutoLogin hashes it, so startSubmitPswTask must
     * have run before login starts.
     */
    private String mPsw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(GetResource.getLayoutResource(mActivity, "uc_set_psw_layout"));
        // initData must run before initView, which reads mCheckRegResult.mobile.
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mOutMessenger = intent.getParcelableExtra("oppo.usecenter.intent.thirdpart_register_key");
            mCheckRegResult = new CheckRegResultTask.CheckRegResult();
            // -1 is the fallback when the resultCode extra is absent.
            mCheckRegResult.resultCode = intent.getIntExtra("resultCode", -1);
            mCheckRegResult.resultMsg = intent.getStringExtra("resultMsg");
            mCheckRegResult.mobile = intent.getStringExtra("mobile");
        } else {
            finish();
        }
    }

    private void initView() {
        TextView userName = (TextView) findViewById(GetResource.getIdResource(mActivity, "text_reg_success_account"));
        if (!TextUtils.isEmpty(mCheckRegResult.mobile)) {
            // The mobile number is substituted into the string resource and rendered as HTML, so
            // the resource may carry markup; an empty mobile hides the line instead.
            userName.setText(Html.fromHtml(getString(GetResource.getStringResource(mActivity, "fragment_register_account_name"), mCheckRegResult.mobile)));
        } else {
            userName.setVisibility(View.GONE);
        }
        mCheckBox = (CheckBox) findViewById(GetResource.getIdResource(mActivity, "register_attention_matter_agree"));
        TextView registerHint = (TextView) findViewById(GetResource.getIdResource(mActivity, "register_clause"));
        registerHint.setOnClickListener(this);
        mInputView = (InputView) findViewById(GetResource.getIdResource(mActivity, "register_password_input_view"));
        // Caps input at 16 characters; other password rules are checked by StringUtil.isPswFormat
        // at submit.
        mInputView.setMaxLenght(16);
        findViewById(GetResource.getIdResource(mActivity, "submit_psw")).setOnClickListener(this);
        findViewById(GetResource.getIdResource(mActivity, "uc_head_view")).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        showCancelAlterDialog();
    }

    private void sendCancleCallback(){
        // Cancel result with empty name and token; its code differs from the one sent on login
        // success, which is how the caller tells the two apart.
        UserEntity userEntity = new UserEntity(30001004, "register cancle", "", "");
        sendLoginCallback(userEntity);
    }

    private void sendLoginCallback(UserEntity userEntity){
        if(mOutMessenger != null){
            // what is 0 and the UserEntity travels as obj; a RemoteException, such as from a
            // caller that is gone, is printed and otherwise ignored.
            Message msg = Message.obtain(null, 0, userEntity);
            try {
                mOutMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void submitPsw() {
        String psw = mInputView.getInputContent();
        // Checks run in order: agreement checkbox, empty password, password format, then network;
        // the first failure stops the submit.
        if (!mCheckBox.isChecked()) {
            CustomToast.showToast(mActivity, getString(GetResource.getStringResource(mActivity, "toast_register_mobile_not_read")));
            return;
        }
        if (TextUtils.isEmpty(psw)) {
            mInputView.inputFocus();
            CustomToast.showToast(mActivity, GetResource.getStringResource(mActivity, "toast_register_password_empty"));
        } else if (!StringUtil.isPswFormat(psw, this)) {
            mInputView.inputFocus();
        } else {
            // A true return from UcSdkUtil.showNetWorkError blocks the submit.
            if (!UcSdkUtil.showNetWorkError(mActivity)) {
                startSubmitPswTask(psw);
            }
        }
    }

    private void jumpToRegClauseActivity() {
        Intent intent = new Intent(mActivity, RegisterClauseActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name through GetResource on each click and compared in turn; only
        // the branch whose id matches acts.
        int id = v.getId();
        if (id == GetResource.getIdResource(mActivity, "register_clause")) {
            jumpToRegClauseActivity();
        }
        if (id == GetResource.getIdResource(mActivity, "submit_psw")) {
            submitPsw();
        }
        if (id == GetResource.getIdResource(mActivity, "uc_head_view")) {
            // The header view reuses back handling, so it also opens the cancel dialog.
            onBackPressed();
        }
    }

    /**
     * Reads the password from the input again, not from the argument, and keeps the plain text in
     * mPsw for the later login.
     */
    private void startSubmitPswTask(String mobile) {
        // This dialog is hidden only on a submit failure or when login completes, so it spans both
        // network calls on success.
        this.showProgressDialog();
        mPsw = mInputView.getInputContent();
        // The password sent is encrypted together with the mobile number by MyCoder.encryptPwd.
        String psw = MyCoder.encryptPwd(mCheckRegResult.mobile, mPsw);
        OnKeyRegSetPswTask.SubmitPswParams params = new OnKeyRegSetPswTask.SubmitPswParams();
        params.userFrom = RequestHeaderHelper.USERCENTER_APPCODE;
        params.password = psw;
        // cipherText covers the mobile number followed directly by the already encrypted password.
        params.cipherText = MyCoder.encryptCertification(mCheckRegResult.mobile + psw);
        // This activity is both the Context and the listener that receives onSubmitPswComplete.
        OnKeyRegSetPswTask submitPswTask = new OnKeyRegSetPswTask(this, this);
        submitPswTask.executeCompat(params);
    }


    @Override
    public void onSubmitPswComplete(OnKeyRegSetPswTask.SubmitPswResult result) {
        CustomToast.showToast(mActivity, GetResource.getStringResource(mActivity, "submit psw completed"));
        // resultCode 1001 is the only success path; it keeps the progress dialog up and goes
        // straight to login.
        if (result != null && result.resultCode == 1001) {
            tryAutoLogin();
        } else {
            // On failure the server message is preferred, with a local fallback string when result
            // or its message is null; the dialog is hidden and the user can submit again.
            if (result != null && result.resultMsg != null) {
                CustomToast.showToast(mActivity, result.resultMsg);
                hideProgressDialog();
            } else {
                CustomToast.showToast(mActivity, GetResource.getStringResource(mActivity, "one_key_reg_set_psw_fail"));
                hideProgressDialog();
            }
        }

    }

    /**
     * Logs in with the mobile number and the MD5 of the plain password in mPsw, signing the
     * request with the app key and app secret read by ApkInfoHelper.
     */
    public void tryAutoLogin() {
        LoginAccountTask.LoginParams params = new LoginAccountTask.LoginParams();
        String appKey = ApkInfoHelper.getAppKey(this);
        String sign = ApkInfoHelper.getAppSecret(this);
        String psw = UcSdkUtil.getMD5(mPsw.getBytes());
        // 设置登录参数
        params.loginName = mCheckRegResult.mobile;
        params.passWord = psw;
        params.appKey = appKey;
        // The signed text is appKey, mobile and hashed password joined in that order; for example
        // key "k", mobile "m" and hash "h" give "kmh", signed with the app secret.
        params.sign = HmacHelper.signMD5(appKey + mCheckRegResult.mobile + psw, sign);
        params.isVerifyCode = "2";
        params.verifyCode = "";
        LoginAccountTask loginAccountTask = new LoginAccountTask(this, this);

        loginAccountTask.executeCompat(params);
    }

    @Override
    public void onLoginCompeleted(LoginAccountTask.LoginResult result) {
        // Ends the progress dialog started at submit, whatever the login result.
        hideProgressDialog();
        if (result != null) {
            switch (result.resultCode) {

                // Only 1001 reports success to the caller, carrying the returned user name and
                // token, and closes the activity.
                case 1001:
                    UserEntity entity = new UserEntity(30001001, "regitser and login success", result.userName, result.token);
                    sendLoginCallback(entity);
                    finish();
                    break;

                // Any other code shows the server message or a generic error and leaves the
                // activity open without notifying the caller.
                default:
                    int statusCode = result.resultCode;
                    String errorStr = result.resultMsg;
                    if (errorStr != null) {
                        CustomToast.showToast(this, errorStr);
                    } else {
                        CustomToast.showToast(this, getString(GetResource.getStringResource(this, "error_unknown")));
                    }
                    break;
            }
        } else {
            // A null result also leaves the activity open without notifying the caller.
            CustomToast.showToast(this, GetResource.getStringResource(this, "toast_login_error"));
        }

    }

    protected void showCancelAlterDialog() {
        // No dialog is shown once the activity is already finishing.
        if (this.isFinishing()) {
            return;
        }
        CustomAlertDialog dialog = new CustomAlertDialog.Builder(this)
                .setTitle(GetResource.getStringResource(this, "dialog_register_title")).setMessage(GetResource.getStringResource(this, "dialog_register_message"))
                .setPositiveButton(GetResource.getStringResource(this, "dialog_positive_btn_text"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The cancel result goes out before finish, so the caller is told
                                // before the activity closes.
                                sendCancleCallback();
                                OneKeyRegSetPswActivity.this.finish();
                            }
                        })
                .setNegativeButton(GetResource.getStringResource(this, "dialog_negative_btn_text"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create();
        dialog.show();
    }

}
