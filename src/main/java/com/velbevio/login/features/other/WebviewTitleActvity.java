/*
 * Hosts a JS-bridge web view under a toolbar. If the intent carries "extra:url", that page loads
 * under a fixed title and init returns early. Otherwise it loads the user-center page with the
 * stored token and site id as query values, wires a reload button, and registers two bridge
 * handlers: one for logout and one that opens SettingActivity. initWebview has to run before any
 * load, because it sets storage, cache, the user agent and the client. That client switches
 * between the page and an error panel, shows and hides the loading dialog, and sends tel: links to
 * the dialer.
 */
package com.velbevio.login.features.other;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.velbevio.login.R;
import com.velbevio.weinicaishuicommonbusiness.BaseCommonApp;
import com.velbevio.weinicaishuicommonbusiness.common.base.BaseActivity;
import com.velbevio.weinicaishuicommonbusiness.common.utils.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WebviewTitleActvity extends BaseActivity {
    BridgeWebView mJsWebview;
    TextView mToolbarTitleTv;
    Toolbar mCommonToolbar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview_title;
    }

    @Override
    protected void init(Bundle savedInstanceState, View rootView) {
        mToolbarTitleTv = findViewById(R.id.toolbar_title_tv);
        mCommonToolbar = findViewById(R.id.common_toolbar);
        mJsWebview = findViewById(R.id.js_webview);
        // The toolbar arrow walks back through the web history first and closes the screen only
        // when there is no page to go back to, the same as onKeyDown.
        mCommonToolbar.setNavigationOnClickListener(v -> {
            if (mJsWebview.canGoBack())
                mJsWebview.goBack();
            else
                finish();
        });
        String url = getIntent().getStringExtra("extra:url");
        // Called before either loadUrl so that the settings, user agent and client already apply
        // to the first page.
        initWebview();
        if (!ObjectUtils.isEmpty(url)) {
            mToolbarTitleTv.setText("意见反馈");
            mJsWebview.loadUrl(url);
            // This early return skips the reload button and both bridge handlers, so a page opened
            // by url cannot call MS_AppLogout or MS_UserSetting.
            return;
        } else {
            SharedPreferences spf = getSharedPreferences("LOOK", Context.MODE_PRIVATE);
            String siteID = spf.getString("siteID", "");
            // With base B, token T and site S, the loaded address is B?token=T&siteId=S; missing
            // preferences give empty values.
            mJsWebview.loadUrl(SPUtils.getInstance().getString("user_center_url") + "?token=" + SPUtils.getInstance().getString("token")+ "&siteId=" +siteID);
            findViewById(R.id.tv_reload).setOnClickListener(v -> mJsWebview.reload());
        }
        MS_AppLogout();
        MS_UserSetting();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void MS_UserSetting() {
        // The page sends a JSON string; a missing or non-JSON success field throws, and the
        // exception is caught and printed.
        mJsWebview.registerHandler("MS_UserSetting", (data, function) -> {
            Log.e("data", data);
            try {
                JSONObject json = new JSONObject(data);
                Object success = json.get("success");
                // The match works only when success is the string "1"; a numeric 1 is read as an
                // Integer, which is not equal to the string, so nothing opens.
                if (success.equals("1")) {
                    ActivityUtils.startActivity(SettingActivity.class);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        });
    }

    private void MS_AppLogout() {
        mJsWebview.registerHandler("MS_AppLogout", (data, function) -> {
            Log.e("data", data);
            // Hands both the page's data and the bridge callback to the app-wide logout, so any
            // reply to the page comes from there.
            BaseCommonApp.getInstance().logout(data, function);
        });
    }

    private void initWebview() {
        mJsWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mJsWebview.getSettings().setJavaScriptEnabled(true);
        mJsWebview.getSettings().setDomStorageEnabled(true);
        // The limit is 1024 * 1024 * 8 = 8,388,608 bytes, or 8 MB, for the app cache kept under
        // the cache directory set below.
        mJsWebview.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        mJsWebview.getSettings().setDatabaseEnabled(true);
        mJsWebview.getSettings().setGeolocationEnabled(true);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        mJsWebview.getSettings().setDatabasePath(databasePath);
        mJsWebview.getSettings().setGeolocationDatabasePath(databasePath);
        mJsWebview.getSettings().setAppCachePath(appCachePath);
        mJsWebview.getSettings().setAllowFileAccess(true);
        mJsWebview.getSettings().setAllowContentAccess(true);
        mJsWebview.getSettings().setSaveFormData(false);
        mJsWebview.getSettings().setUseWideViewPort(true);
        mJsWebview.getSettings().setLoadWithOverviewMode(true);
        mJsWebview.getSettings().setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21, compatibility mode lets some http content load inside https pages
            // instead of blocking all of it.
            mJsWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mJsWebview.setDefaultHandler(new DefaultHandler());
        String cur_user_agent = mJsWebview.getSettings().getUserAgentString();//获得webview的userAgent值
        // Appends a marker and the app's version name to the stock user agent, separated by a
        // space.
        String new_user_agent = cur_user_agent + " Velbevio-MS/" + AppUtils.getAppVersionName();
        mJsWebview.getSettings().setUserAgentString(new_user_agent);
        mJsWebview.setWebViewClient(new BridgeWebViewClient(mJsWebview) {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The tel: url is always consumed, even when no dialer exists and the
                    // exception is only printed, so the web view never tries to load it.
                    return true;
                } else {
                    // Any other url goes to the bridge client, which handles the bridge's own
                    // messages itself.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoadingDialog();
                // The error panel is hidden only when the network is up, so a load started offline
                // keeps the panel showing.
                if (NetworkUtil.isNetworkAvailable(mContext)) {
                    findViewById(R.id.rl_error).setVisibility(View.GONE);
                    mJsWebview.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // These scripts need evaluateJavascript, which exists only from API 19. Each
                    // one is a separate call, so if the page has no index-footer element the first
                    // script fails in the page but the other two still run.
                    mJsWebview.evaluateJavascript("document.getElementsByClassName('index-footer')[0].style.display = 'none'", null);
                    // Turns off text selection and the long-press callout on the whole page.
                    mJsWebview.evaluateJavascript("document.documentElement.style.webkitUserSelect='none'", null);
                    mJsWebview.evaluateJavascript("document.documentElement.style.webkitTouchCallout='none'", null);
                }
                dissmissLoadingDialog();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                dissmissLoadingDialog();
                // Swaps the web view for the error panel; the next onPageStarted with a network
                // swaps them back.
                findViewById(R.id.rl_error).setVisibility(View.VISIBLE);
                mJsWebview.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError e) {
                // The load is aborted on any certificate error, and the loading dialog is
                // dismissed here so it does not stay up.
                handler.cancel();//拒绝无效证书
                dissmissLoadingDialog();
            }
        });
        // setSavePassword is called only on API 18 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mJsWebview.getSettings().setSavePassword(false);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: it goes back one page in the web view, or closes the screen
        // when there is no history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mJsWebview.canGoBack())
                mJsWebview.goBack();
            else
                finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
