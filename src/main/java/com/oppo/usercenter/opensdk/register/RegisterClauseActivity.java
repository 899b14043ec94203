/*
 * Shows the registration terms as a web page. onCreate inflates the layout, makes the header close
 * the screen and shows a progress dialog, then sets up a WebView and loads a URL chosen from the
 * default locale's country. When the page reports its title, that title becomes the activity title
 * and the dialog is hidden. On destroy the WebView is taken out of its container and then
 * destroyed.
 */
package com.oppo.usercenter.opensdk.register;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.oppo.usercenter.opensdk.SDKBaseActivity;
import com.oppo.usercenter.opensdk.UCURLProvider;
import com.oppo.usercenter.opensdk.util.GetResource;

import java.util.Locale;

/**
 * 注册条款
 * 
 */
public class RegisterClauseActivity extends SDKBaseActivity {

    private WebView webView;

    private LinearLayout mContentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GetResource.getLayoutResource(this,
                "uc_activity_register_clause"));
        // initView must run first because preperForWebView uses the webView field it assigns.
        initView();
        preperForWebView();
    }

    private void initView() {
        View headView = findViewById(GetResource.getIdResource(this, "uc_head_view"));
        headView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mContentView = (LinearLayout) findViewById(GetResource.getIdResource(this, "webview_container"));
        webView = (WebView) findViewById(GetResource.getIdResource(this, "wv_web"));
        // The dialog is hidden only in onReceivedTitle, so it stays up until the loaded page
        // delivers a title.
        showProgressDialog();
    }

    private void preperForWebView() {
        webView.getSettings().setSupportZoom(false);
        webView.setWebViewClient(new WebViewClient() {
            // Returning true after loading the URL here keeps every link click inside this WebView
            // instead of passing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
                hideProgressDialog();
                super.onReceivedTitle(view, title);
            }

        });

        WebSettings webSettings = webView.getSettings();
        // JavaScript is turned on before the first loadUrl, so scripts on the terms page run from
        // the start.
        webSettings.setJavaScriptEnabled(true);
        String url = getLoadUrl();
        if (url != null) {
            webView.loadUrl(url);
        }

    }

    /**
     * The page name depends on the default locale's country, and the version folder is fixed at
     * 300. For example, with country "TW" the result is the doc base plus
     * "document/300/register_traditional.html". Any country other than TW or US gets the same
     * simplified page as CN.
     */
    private String getLoadUrl() {
        int vsCode = 300;
        String url = null;
        if (Locale.getDefault().getCountry().equals("CN")) {
            url = UCURLProvider.getUserCenterDoc() + "document/" + vsCode + "/register_simple.html";
        } else if (Locale.getDefault().getCountry().equals("TW")) {
            url = UCURLProvider.getUserCenterDoc() + "document/" + vsCode + "/register_traditional.html";
        } else if (Locale.getDefault().getCountry().equals("US")) {
            url = UCURLProvider.getUserCenterDoc() + "document/" + vsCode + "/register_english.html";
        } else {
            url = UCURLProvider.getUserCenterDoc() + "document/" + vsCode + "/register_simple.html";
        }
        return url;
    }

    @Override
    public void onDestroy() {
        // The WebView is removed from its parent before destroy() so it is no longer attached to
        // the view tree when destroyed.
        if (mContentView != null) {
            mContentView.removeView(webView);
        }
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes the activity, then the switch is left and the key is still passed on
            // to super.
            case KeyEvent.KEYCODE_BACK:
                this.finish();
                break;

            // Search is consumed here and never reaches super.
            case KeyEvent.KEYCODE_SEARCH: {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
