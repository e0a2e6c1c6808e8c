/*
 * Shows the web page given in "extra:url" inside a JS-bridge WebView. The page gets the app marker
 * in its user agent, and a loading dialog shows while each page loads. The page can ask for logout
 * through the MS_AppLogout handler. Both the toolbar arrow and the back key go through goBack,
 * which steps back through the web history before closing the screen.
 */
package com.velbevio.invoicefolder.features.invoice;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.blankj.utilcode.util.AppUtils;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.velbevio.invoicefolder.R;
import com.velbevio.weinicaishuicommonbusiness.BaseCommonApp;
import com.velbevio.weinicaishuicommonbusiness.common.base.BaseActivity;

/**
 * 我的票据夹：加载 extra:url 网页
 */
public class MyTicketPackageActivity extends BaseActivity {

    BridgeWebView mJsWebview;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_ticket_package;
    }

    @Override
    protected void init(Bundle savedInstanceState, View rootView) {
        Toolbar commonToolbar = findViewById(R.id.common_toolbar);
        mJsWebview = findViewById(R.id.js_webview);
        // The toolbar arrow uses the same history-first rule as the back key.
        commonToolbar.setNavigationOnClickListener(v -> goBack());

        mJsWebview.getSettings().setJavaScriptEnabled(true);
        // DOM storage is off by default in WebView and is turned on here for pages that need it.
        mJsWebview.getSettings().setDomStorageEnabled(true);
        // Uses the same " Velbevio-MS/<version>" suffix as WebViewPresenter, so pages can detect
        // the app the same way on both screens.
        mJsWebview.getSettings().setUserAgentString(mJsWebview.getSettings().getUserAgentString()
                + " Velbevio-MS/" + AppUtils.getAppVersionName());
        // Handles page messages that name no registered handler.
        mJsWebview.setDefaultHandler(new DefaultHandler());
        // Subclasses BridgeWebViewClient and calls super in both overrides, because the JS bridge
        // depends on that client's handling of page loads.
        mJsWebview.setWebViewClient(new BridgeWebViewClient(mJsWebview) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoadingDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dissmissLoadingDialog();
            }
        });
        // Passes the page's data and its callback on to the app's logout, so the logout code can
        // answer the page.
        mJsWebview.registerHandler("MS_AppLogout", (data, function) -> {
            Log.e("data", data);
            BaseCommonApp.getInstance().logout(data, function);
        });

        mJsWebview.loadUrl(getIntent().getStringExtra("extra:url"));
    }

    private void goBack() {
        if (mJsWebview.canGoBack()) {
            mJsWebview.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here; the screen closes only through goBack once there
        // is no web history left.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after super.onDestroy, when the screen is being torn down.
        mJsWebview.destroy();
    }
}
