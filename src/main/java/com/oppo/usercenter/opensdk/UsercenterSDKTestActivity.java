/*
 * Test screen for driving AccountAgent by hand. On creation it initialises the agent, asks for
 * auto-login with APP_CODE, inflates the layout by resource name through GetResource and wires the
 * buttons. Clicks are dispatched by comparing the view id with ids looked up by name. Two buttons
 * open the register or login activities, and the rest call AccountAgent and write the results into
 * mTextView. Asynchronous replies passed mHandler arrive there and are only logged.
 */
package com.oppo.usercenter.opensdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oppo.usercenter.opensdk.login.AccountLoginActivity;
import com.oppo.usercenter.opensdk.register.AccountRegisterActivity;
import com.oppo.usercenter.opensdk.util.GetResource;
import com.oppo.usercenter.sdk.AccountAgent;
import com.oppo.usercenter.sdk.AccountResult;

import java.util.ArrayList;

public class UsercenterSDKTestActivity extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = UsercenterSDKTestActivity.class.getSimpleName();

    /**
     * App code used for auto-login and the account queries. The quick-register and multi-account
     * token requests pass "10000" instead.
     */
    private static final String APP_CODE = "10011";

    private TextView mTextView;

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(TAG, "msg = " + msg.obj);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialisation comes before every other AccountAgent call in this class.
        AccountAgent.init(UsercenterSDKTestActivity.this, true);
        AccountAgent.reqAutoLogin(this, mHandler, APP_CODE);
        // The auto-login request is sent before the layout exists. Its reply only reaches the
        // logging handler, so no view is needed yet.
        setContentView(GetResource.getLayoutResource(this, "uc_activity_uc_sdk_test"));
        // Must follow setContentView, since the views are looked up in the inflated layout.
        registerClickListenr();
    }

    private void registerClickListenr() {
        mTextView = (TextView) findViewById(GetResource.getIdResource(this, "textView1"));
        Button btRegister = (Button) findViewById(GetResource.getIdResource(this, "register_btn"));
        btRegister.setOnClickListener(this);
        Button btLogin = (Button) findViewById(GetResource.getIdResource(this, "login_btn"));
        btLogin.setOnClickListener(this);
        // Buttons that need no local reference are wired inline, since the activity itself is the
        // listener for all of them.
        findViewById(GetResource.getIdResource(this, "reqQuickRegister")).setOnClickListener(this);
        findViewById(GetResource.getIdResource(this, "reqToken")).setOnClickListener(this);

        findViewById(GetResource.getIdResource(this, "account_isLogin_test"))
                .setOnClickListener(this);
        findViewById(GetResource.getIdResource(this, "account_logout_test"))
                .setOnClickListener(this);
        findViewById(GetResource.getIdResource(this, "account_result_test"))
                .setOnClickListener(this);
        findViewById(GetResource.getIdResource(this, "account_log_or_reg"))
                .setOnClickListener(this);
    }

    private void jumpToRegisterAcitivty() {
        Intent intent = new Intent(this, AccountRegisterActivity.class);
        this.startActivity(intent);
    }

    private void jumpToLoginAcitivty() {
        Intent intent = new Intent(this, AccountLoginActivity.class);
        this.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Ids come from runtime lookups by name rather than compile-time constants, so an if-chain
        // is used instead of a switch.
        final int id = v.getId();
        if (id == GetResource.getIdResource(this, "register_btn")) {
            jumpToRegisterAcitivty();
        } else if (id == GetResource.getIdResource(this, "login_btn")) {
            jumpToLoginAcitivty();
        } else if (id == GetResource.getIdResource(this, "reqQuickRegister")) {
            // The reply to the quick-register request is delivered to mHandler and only logged.
            AccountAgent.reqQuickRegister(this, mHandler, "10000");
        } else if (id == GetResource.getIdResource(this, "account_isLogin_test")) {
            testAccountData();
        } else if (id == GetResource.getIdResource(this, "reqToken")) {
            testLogin();
        } else if (id == GetResource.getIdResource(this, "account_logout_test")) {
            AccountAgent.reqLogout(this);
        } else if (id == GetResource.getIdResource(this, "account_result_test")) {
            // A null result is ignored by showAccountTips, which leaves the text unchanged.
            AccountResult result = AccountAgent.getAccountResult(this, APP_CODE);
            showAccountTips(result);
        }
    }

    /**
     * 测试登录结果数据
     */
    private void testAccountData() {
        StringBuilder data = new StringBuilder();
        // Builds three newline-separated lines for login state, user name and token, with no
        // trailing newline after the token.
        data.append("isLogin = ").append(AccountAgent.isLogin(this, APP_CODE)).append("\n");
        data.append("userName = ").append(AccountAgent.getUserName(this, APP_CODE)).append("\n");
        data.append("token = ").append(AccountAgent.getToken(this, APP_CODE));
        mTextView.setText(data.toString());
    }

    private void showAccountTips(AccountResult result) {
        if (result == null) {
            return;
        }
        StringBuilder data = new StringBuilder();
        // Login state is read fresh from AccountAgent and is not taken from the result object.
        data.append("isLogin = ").append(AccountAgent.isLogin(this, APP_CODE));
        data.append("\n oldUserName = ").append(result.getOldUserName());
        data.append("\n accountName = ").append(result.getAccountName());
        data.append("\n isNeedBind = ").append(result.isNeedBind());
        data.append("\n isNameModified = ").append(result.isNameModified());
        data.append("\n isCanJump2Bind = ").append(result.isCanJump2Bind());
        // The summary is logged at error level and also shown on screen.
        Log.e(TAG, "result = " + data.toString());
        mTextView.setText(data.toString());
    }

    /**
     * 模拟发送Token请求
     */
    private void testLogin() {
        // Five fixed placeholder names are sent as the accounts to request tokens for. The reply
        // is delivered to mHandler and only logged.
        ArrayList<String> list = new ArrayList<String>();
        list.add("test1");
        list.add("test2");
        list.add("test3");
        list.add("test4");
        list.add("test5");
        AccountAgent.reqTokenForMultiAccount(this, mHandler, "10000", list);
    }

}
