/*
 * Lists the user's expense claims in a JS-bridge WebView. The page address comes from SPUtils
 * under a preference key. The page calls native handlers to open the search screen, open a claim's
 * details through the router, or log out. The search screen's result is posted back into the page,
 * and an OK result from the details screen reloads the list. Page start and page error switch
 * between the WebView and an error layout with a reload button.
 */
package com.velbevio.expenseaccount.features;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.cydavio.library.utils.log.LogUtil;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.velbevio.expenseaccount.R;
import com.velbevio.weinicaishuicommonbusiness.BaseCommonApp;
import com.velbevio.weinicaishuicommonbusiness.common.base.BaseActivity;
import com.velbevio.weinicaishuicommonbusiness.common.bean.JSActionBean;
import com.velbevio.weinicaishuicommonbusiness.common.bean.Reimbursement;
import com.velbevio.weinicaishuicommonbusiness.common.utils.CommonUtil;
import com.velbevio.weinicaishuicommonbusiness.common.utils.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的报销单列表
 */
public class MyExpenseAccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes let onActivityResult tell search results from detail results.
     */
    private static final int REQUEST_SEARCH = 1;
    private static final int REQUEST_DETAIL = 2;

    Toolbar mCommonToolbar;
    BridgeWebView mJsWebview;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_expense_account;
    }

    @Override
    protected void init(Bundle savedInstanceState, View rootView) {
        mCommonToolbar = findViewById(R.id.common_toolbar);
        mJsWebview = findViewById(R.id.js_webview);
        mCommonToolbar.setNavigationOnClickListener(v -> finish());
        findViewById(R.id.tv_to_search).setOnClickListener(this);
        findViewById(R.id.tv_reload).setOnClickListener(this);

        // The bridge needs JavaScript, and DOM storage gives the page local storage.
        mJsWebview.getSettings().setJavaScriptEnabled(true);
        mJsWebview.getSettings().setDomStorageEnabled(true);
        mJsWebview.setDefaultHandler(new DefaultHandler());
        String ua = mJsWebview.getSettings().getUserAgentString();
        // The app's version name is appended to the default user agent, so the page can read it
        // from each request.
        mJsWebview.getSettings().setUserAgentString(ua + " Velbevio-MS/" + AppUtils.getAppVersionName());
        mJsWebview.setWebViewClient(new BridgeWebViewClient(mJsWebview) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The error layout is hidden only when a network is available. Offline, the
                // earlier error state stays.
                if (NetworkUtil.isNetworkAvailable(mContext)) {
                    findViewById(R.id.rl_error).setVisibility(View.GONE);
                    mJsWebview.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any reported load error swaps in the error layout. tv_reload then reloads the
                // page.
                findViewById(R.id.rl_error).setVisibility(View.VISIBLE);
                mJsWebview.setVisibility(View.GONE);
            }
        });
        // The handlers are registered before loadUrl, so they exist once the page starts calling
        // them.
        registerJS();
        mJsWebview.loadUrl(SPUtils.getInstance().getString("my_reimb_list_url"));
    }

    private void registerJS() {
        //打开搜索
        mJsWebview.registerHandler("MS_AppOpenSearch", (data, function) -> openSearch());
        //查看报销单详情
        mJsWebview.registerHandler("MS_AppOpenReimbDetail", (data, function) -> {
            LogUtil.d("MS_AppOpenReimbDetail", data);
            // The raw bridge data goes to CommonUtil.jsHandle with the Reimbursement class.
            // onSuccess receives the parsed claim.
            CommonUtil.jsHandle(data, Reimbursement.class, new JSActionBean.JSResponse<Reimbursement>() {
                @Override
                public void onSuccess(Reimbursement reimbursement) {
                    // Opening details with REQUEST_DETAIL lets an OK return reload the list.
                    ARouter.getInstance().build("/expense/expenseDetail")
                            .withParcelable("extra:reimbursement_item", reimbursement)
                            .navigation(MyExpenseAccountActivity.this, REQUEST_DETAIL);
                }
            });
        });
        mJsWebview.registerHandler("MS_AppLogout", (data, function) -> {
            LogUtil.d("data", data);
            // Logout gets the raw data and the bridge callback, so it can answer the page.
            BaseCommonApp.getInstance().logout(data, function);
        });
    }

    private void openSearch() {
        startActivityForResult(new Intent(this, SearchActivity.class), REQUEST_SEARCH);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_to_search) {
            openSearch();
        } else if (id == R.id.tv_reload) {
            mJsWebview.reload();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK is ignored for both codes. Backing out of details therefore
        // does not reload.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_SEARCH && data != null) {
            // 关键字和时间范围交给网页查询
            try {
                // The page expects a "data" object. Missing extras put null, and org.json's put
                // with null removes the key.
                JSONObject jsonObject = JSActionBean.createDefaultJsonObjectWithData();
                jsonObject.getJSONObject("data").put("name", data.getStringExtra("name"));
                jsonObject.getJSONObject("data").put("date", data.getStringExtra("date"));
                // The page's answer is only logged.
                mJsWebview.callHandler("MS_AppPostSearchInfo", jsonObject.toString(), response -> LogUtil.d(TAG, response));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_DETAIL) {
            mJsWebview.reload();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the WebView's native resources. The view must not be used after this.
        mJsWebview.destroy();
    }
}
