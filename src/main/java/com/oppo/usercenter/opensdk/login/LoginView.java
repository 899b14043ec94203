/*
 * Builds a login form from a layout whose views are all found by resource name at runtime: an
 * account field with a suggestion list, a password field, a verify-code row, and a forgot-password
 * link. The host reads the entries through the getters and calls checkLoginElement before
 * submitting. That method checks the fields in a fixed order and stops at the first failure. When
 * the server asks for a code, needToVerifyCode shows the code row. From then on the row's
 * visibility makes checkLoginElement check the code too, until hideVerifyCodeLayout hides it
 * again. Taps on the link and on the code image both come back to onClick.
 */
package com.oppo.usercenter.opensdk.login;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oppo.usercenter.opensdk.connection.RequestHeaderHelper;
import com.oppo.usercenter.opensdk.findpsw.AccountFindPswActivity;
import com.oppo.usercenter.opensdk.parse.LoginVerifyCodeTask;
import com.oppo.usercenter.opensdk.util.ApkInfoHelper;
import com.oppo.usercenter.opensdk.util.GetResource;
import com.oppo.usercenter.opensdk.util.HmacHelper;
import com.oppo.usercenter.opensdk.util.SPreferenceHelper;
import com.oppo.usercenter.opensdk.util.UcSdkUtil;
import com.oppo.usercenter.opensdk.widget.CustomToast;
import com.oppo.usercenter.opensdk.widget.InputView;
import com.oppo.usercenter.opensdk.widget.MultiAutoCompleteTextView;
import com.oppo.usercenter.opensdk.widget.VerifyCodeRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LoginView extends RelativeLayout implements View.OnClickListener {
    
    private MultiAutoCompleteTextView mEditAccount;
    
    private InputView mInputView;
    
    /**
     * Row holding the code entry and the code image; its visibility alone decides whether
     * checkLoginElement asks for a code.
     */
    private LinearLayout mEditVerifyCodeLayout;
    
    private EditText mEditVericode;
    
    /**
     * Shows the code image, checks typed codes and runs the refresh request; it receives this
     * view's onDestroy.
     */
    private VerifyCodeRefreshView mVerifyCodeView;
    
    private TextView mFindPswText;
    
    public LoginView(Context context) {
        super(context);
        
        init(context);
    }
    
    public LoginView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        
        init(context);
    }
    
    public LoginView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        
        init(context);
    }
    
    /**
     * Inflating with this as root attaches the layout's views to this view. Every child is then
     * found by name through GetResource, so these names must match the inflated layout.
     */
    private void init(Context context) {
        View view = View.inflate(context, GetResource.getLayoutResource(context, "uc_widget_login_view"), this);
        
        mEditVerifyCodeLayout = (LinearLayout)view.findViewById(GetResource.getIdResource(context,
            "input_login_verifycode"));
        mEditAccount = (MultiAutoCompleteTextView)view.findViewById(GetResource.getIdResource(context,
            "input_username_layout"));
        
        // The code entry and the code image are looked up inside the code row, not the whole view.
        mEditVericode = (EditText)mEditVerifyCodeLayout.findViewById(GetResource.getIdResource(context,
            "edit_login_verifycode"));
        mVerifyCodeView = (VerifyCodeRefreshView)mEditVerifyCodeLayout.findViewById(GetResource.getIdResource(
            context, "img_refresh_verifycode"));
        mInputView = (InputView)view.findViewById(GetResource.getIdResource(context, "input_password_layout"));
        mInputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Picking an account from the suggestion list moves focus straight to the password field.
        mEditAccount.setOnCompleteCallBack(new MultiAutoCompleteTextView.onCompleteCallback() {
            
            @Override
            public void onComplete(String text) {
                mInputView.inputFocus();
            }
        });
        ListView nameList = (ListView)view.findViewById(GetResource.getIdResource(context, "multi_filter_list"));
        mEditAccount.setFilterListView(nameList);
        
        mFindPswText = (TextView)view.findViewById(GetResource.getIdResource(context, "tv_login_tv_forget_pwd"));
        mFindPswText.setOnClickListener(this);
        
        // The touched view is handed to the account field so it can decide whether to close its
        // suggestion list. Returning false leaves the touch unconsumed, so normal handling still
        // runs.
        setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View view, MotionEvent motionevent) {
                if (mEditAccount != view) {
                    mEditAccount.checkToHideList(view);
                }
                
                return false;
            }
        });
    }
    
    /**
     * Shows the list as suggestions and also stores it in preferences, where getNativeAccounts
     * reads it back.
     */
    public void setAccountList(Context context, List<String> list) {
        mEditAccount.setAdapter(list);
        SPreferenceHelper.setAccountList(context, list);
    }
    
    /**
     * Copies the stored set into a new list. A missing or empty set gives an empty list rather
     * than null, and the order is whatever the set iterates in.
     */
    public List<String> getNativeAccounts(Context context) {
        Set<String> accountList = SPreferenceHelper.getAccountList(context);
        
        List<String> retList = new ArrayList<String>();
        if (accountList != null && accountList.size() > 0) {
            retList.addAll(accountList);
        }
        return retList;
        
    }
    
    private void showToast(int resoutceID) {
        CustomToast.showToast(getContext(), resoutceID);
    }
    
    /**
     * Each failure shows one message, moves focus where it applies and returns false, so only the
     * first problem is reported. For example, an empty account with a 3-character password shows
     * the empty-account message only.
     */
    public boolean checkLoginElement() {
        String userName = mEditAccount.getText().toString();
        String passsword = mInputView.getInputContent();
        
        // When both fields are empty, one combined message is shown instead of the account-only
        // one.
        if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(passsword)) {
            showToast(GetResource.getStringResource(getContext(), "activity_login_all_empty"));
            mEditAccount.requestInputFoucus();
            
            return false;
        }
        
        if (checkUsernameAvail() == false) {
            return false;
        }
        
        if (TextUtils.isEmpty(passsword)) {
            showToast(GetResource.getStringResource(getContext(), "activity_login_accountpwd_empty"));
            mInputView.inputFocus();
            
            return false;
        }
        
        // The allowed length is 6 to 16 inclusive: a 5-character password fails, 6 and 16 pass,
        // and 17 fails.
        if (passsword.length() < 6 || passsword.length() > 16) {
            showToast(GetResource.getStringResource(getContext(), "toast_register_password_format_error"));
            mInputView.inputFocus();
            
            return false;
        }
        
        // The code is checked only while the code row is visible, and the code view does the
        // checking.
        if (checkVerifyElement() == false) {
            return false;
        }
        
        // Runs last so input errors are reported before any network message; a true return from
        // showNetWorkError stops the login.
        if (UcSdkUtil.showNetWorkError(getContext())) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Also guards refreshVerifyCode, so tapping the code image with no account shows the
     * empty-account message instead of requesting a code.
     */
    public boolean checkUsernameAvail() {
        String userName = mEditAccount.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            showToast(GetResource.getStringResource(getContext(), "activity_login_accountname_empty"));
            mEditAccount.requestInputFoucus();
            
            return false;
        }
        
        return true;
    }
    
    public boolean checkVerifyElement() {
        if (!needToInputVerifyCode()) {
            return true;
        }
        
        String verifyCode = mEditVericode.getText().toString();
        if (mVerifyCodeView.checkVerifyCode(verifyCode) == false) {
            return false;
        }
        
        return true;
    }
    
    /**
     * The row is shown only when the code view agrees to show it for this account and token. The
     * length filter caps typing at the server's length, so a length of 4 blocks a fifth character.
     * The entry is emptied and focused, and this view takes the image's clicks so onClick can
     * refresh the code.
     */
    public void needToVerifyCode(String token, int verifyCodeLength) {
        if (mVerifyCodeView.showVerifyCodelayout(getUserName(), token, verifyCodeLength)) {
            InputFilter[] filters = new InputFilter[] {
                new InputFilter.LengthFilter(verifyCodeLength)
            };
            mEditVericode.setFilters(filters);
            mEditVericode.requestFocus();
            mEditVericode.setText("");
            
            mVerifyCodeView.setOnClickListener(this);
            
            mEditVerifyCodeLayout.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Setting GONE makes needToInputVerifyCode false, so later checkLoginElement calls skip the
     * code.
     */
    public void hideVerifyCodeLayout() {
        mEditVericode.setText(null);
        mVerifyCodeView.hideVerifyCodeLayout();
        mEditVerifyCodeLayout.setVisibility(View.GONE);
    }
    
    private boolean needToInputVerifyCode() {
        if (mEditVerifyCodeLayout != null && mEditVerifyCodeLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Does nothing without an account name, because the name is part of the request.
     */
    private void refreshVerifyCode() {
        if (checkUsernameAvail() == false) {
            return;
        }
        
        UcSdkUtil.hideSoftKeyboard(mEditVericode);
        
        LoginVerifyCodeTask.LoginVerifyCodeParam param = new LoginVerifyCodeTask.LoginVerifyCodeParam();
        String loginName = getUserName();
        String appKey = RequestHeaderHelper.USERCENTER_APPCODE;
        param.loginName = loginName;
        param.appKey = appKey;
        
        // Signs the app code followed by the login name, keyed with the app secret. For example,
        // app code A and name bob sign the text Abob.
        param.sign = HmacHelper.signMD5(appKey + loginName, ApkInfoHelper.getAppSecret(getContext()));
        
        mVerifyCodeView.startRefreshTask(param);
    }
    
    /**
     * Call from the host's teardown; it forwards to the code view's onDestory.
     */
    public void onDestroy() {
        if (mVerifyCodeView != null) {
            mVerifyCodeView.onDestory();
        }
    }
    
    /**
     * The button is looked up by name on each call, so it must exist in the inflated layout.
     */
    public void setLoginBtnClickLsn(View.OnClickListener listener) {
        findViewById(GetResource.getIdResource(getContext(), "btn_login")).setOnClickListener(listener);
    }
    
    public void setRegisterBtnClickLsn(View.OnClickListener listener) {
        findViewById(GetResource.getIdResource(getContext(), "btn_register")).setOnClickListener(listener);
    }
    
    public String getUserName() {
        return mEditAccount.getText().toString();
    }
    
    public String getPassword() {
        return mInputView.getInputContent();
    }
    
    public String getVerifyCode() {
        return mEditVericode.getText().toString();
    }
    
    public void clearVerifyCode() {
        mEditVericode.setText("");
        
    }
    
    public void setUserName(String userName) {
        mEditAccount.setText(userName);
    }
    
    public void setPassword(String password) {
        mInputView.setInputText(password);
    }
    
    /**
     * Restarts entry at the account: focus moves there and both the password and the typed code
     * are cleared.
     */
    public void accountFocus() {
        mEditAccount.requestInputFoucus();
        pswClear();
        clearVerifyCode();
    }
    
    public void pswFocus() {
        mInputView.inputFocus();
    }
    
    public void pswClear() {
        mInputView.setInputText(null);
    }
    
    public void verifyCodeFocus() {
        mEditVericode.requestFocus();
    }
    
    /**
     * Ids are resolved by name on every click. The forgot-password link and the code image are the
     * views given this listener.
     */
    @Override
    public void onClick(View v) {
        int resourceId = v.getId();
        if (resourceId == GetResource.getIdResource(getContext(), "tv_login_tv_forget_pwd")) {
            startFgtPwdActivity();
        } else if (resourceId == GetResource.getIdResource(getContext(), "img_refresh_verifycode")) {
            refreshVerifyCode();
        }
    }
    
    private void startFgtPwdActivity() {
        Context context = getContext();
        Intent intent = new Intent(context, AccountFindPswActivity.class);
        context.startActivity(intent);

    }
    
}
