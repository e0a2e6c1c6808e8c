/*
 * Hosts a reimbursement detail web page in a JavaScript-bridge WebView and connects it to the
 * native app. initView sets up the WebView and registers every named bridge handler before it
 * loads the URL, so the handlers exist before the page can call them. Page requests are handled in
 * one of three ways: they are turned into Messages for the host activity's handler, they open
 * CommonWebviewActivity, or they are posted as EventBus events. The EventBus subscribers push
 * native results back into the page through callHandler. FragmentHandler lets the host call any
 * page function and get the reply back as a message of a type it chooses.
 */
package com.velbevio.expenseaccount.features.reimbursement;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.cydavio.library.mvp.BaseMvpFragment;
import com.cydavio.library.utils.log.LogUtil;
import com.cydavio.library.webview.OpenCameraAndFileWebChrome;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.velbevio.expenseaccount.R;
import com.velbevio.expenseaccount.features.reimbursement.contract.ExpenseAccountDetailsContract;
import com.velbevio.expenseaccount.features.reimbursement.presenter.ExpenseAccountDetailsPresenter;
import com.velbevio.weinicaishuicommonbusiness.BaseCommonApp;
import com.velbevio.weinicaishuicommonbusiness.common.bean.AddOrder;
import com.velbevio.weinicaishuicommonbusiness.common.bean.JSActionBean;
import com.velbevio.weinicaishuicommonbusiness.common.bean.Reimbursement;
import com.velbevio.weinicaishuicommonbusiness.common.config.VelbevioConfig;
import com.velbevio.weinicaishuicommonbusiness.common.even.AppPostRefreshReimbDetail;
import com.velbevio.weinicaishuicommonbusiness.common.even.AppPostSumbit;
import com.velbevio.weinicaishuicommonbusiness.common.even.AppSelectBillEvent;
import com.velbevio.weinicaishuicommonbusiness.common.utils.CommonUtil;
import com.velbevio.weinicaishuicommonbusiness.common.utils.NetworkUtil;
import com.velbevio.weinicaishuicommonbusiness.features.webview.CommonWebviewActivity;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpenseAccountDetailsFragment extends BaseMvpFragment<ExpenseAccountDetailsContract.View, ExpenseAccountDetailsPresenter> implements View.OnClickListener {

    public static final int SUBMIT_BPO_RETURN = 1;
    /**
     * Message what code that FragmentHandler acts on; any other what value is ignored there.
     */
    public static final int INVOKE_JS = 200;

    BridgeWebView mJsWebview;

    RelativeLayout mRlError;
    /**
     * The reimbInfo object last parsed in eventRefresh; it keeps its old value when parsing fails.
     */
    private JSONObject reimbInfo;
    /**
     * Reply channel of the most recent MS_AppOpenSelectOrder call; eventBusAddOrder answers
     * through it, and a later select-order call replaces it.
     */
    private CallBackFunction mAddOrderFunction;

    /**
     * Receives SHOW_IMG_LIST, SUBMIT_BPO and INVOKE_JS replies; handlers use it without a null
     * check, so setHostHandler must run before the page calls them.
     */
    ExpenseAccountDetailsActivity.ExpenseHandler hostHandler;
    FragmentHandler fragmentHandler;


    public void setHostHandler(ExpenseAccountDetailsActivity.ExpenseHandler hostHandler) {
        this.hostHandler = hostHandler;
    }

    /**
     * Returns null until initView has created the handler.
     */
    public FragmentHandler getFragmentHandler(){
        return fragmentHandler;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_expense_account_details;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initVariable() {
        ARouter.getInstance().inject(this);

    }
    public int mPushStatus;
    private View mRootView;
    public Reimbursement mReimbursement;

    @Override
    public void initView(View mRootView) {
        // Created per view; FragmentHandler holds this fragment only weakly.
        fragmentHandler = new FragmentHandler(this);
        this.mRootView = mRootView;
        mJsWebview = mRootView.findViewById(R.id.js_webview);
        mRlError = mRootView.findViewById(R.id.rl_error);
        mRootView.findViewById(R.id.tv_reload).setOnClickListener(this);
        // Settings and handlers go in before loadUrl so calls made while the page loads find a
        // handler.
        initWebview();
        registerJS();

        String url;
        // URL choice: if the app type is not 11 and the id is non-empty, the id is appended as
        // "&id=<id>" to the stored base (id "42" gives base + "&id=42"); an empty id uses the
        // reimbursement's own url as is; app type 11 always appends "&misId=<id>". The base is
        // joined with "&", so it must already carry a query string. mReimbursement must be
        // non-null here.
        if (VelbevioConfig.getAppType() != 11){
            if (ObjectUtils.isNotEmpty(mReimbursement.id)){
                url = SPUtils.getInstance().getString("my_new_reimb_detail_url") + "&id=" + mReimbursement.id;
            }else {
                url = mReimbursement.url;
            }
        }else {
            url = SPUtils.getInstance().getString("my_new_reimb_detail_url") + "&misId=" + mReimbursement.id;
        }
        mJsWebview.loadUrl(url);
    }

    private void registerJS() {
        MS_AppOpenBaseInfo();
        MS_AppOpenPayee();
        MS_AppOpenCostDetail();
        MS_AppSelectBill();
        MS_AppLogout();
        MS_AppOpenSelectOrder();
        MS_AppPostReimbInfo();
        MS_AppSubmitBpo();
        MS_AppShowBillAddBtn();
    }

    /**
     * Any flag other than "0", including a missing one, makes the image list visible. No reply is
     * sent to the page.
     */
    private void MS_AppShowBillAddBtn() {
        mJsWebview.registerHandler("MS_AppShowBillAddBtn", (data, function) -> {
            CommonUtil.jsHandle(data, object->{
                LogUtil.d("MS_AppShowBillAddBtn", object.toString());
                if (object.optString("showBillAddBtnFlag").equals("0")){
                    Message message = Message.obtain();
                    message.what = ExpenseAccountDetailsActivity.SHOW_IMG_LIST;
                    Bundle bundle = new Bundle();
                    bundle.putInt("isImgVisible" , View.GONE);
                    message.setData(bundle);
                    // dispatchMessage handles the message at once on the current thread instead of
                    // queueing it.
                    hostHandler.dispatchMessage(message);
                }else {
                    Message message = Message.obtain();
                    message.what = ExpenseAccountDetailsActivity.SHOW_IMG_LIST;
                    Bundle bundle = new Bundle();
                    bundle.putInt("isImgVisible" , View.VISIBLE);
                    message.setData(bundle);
                    hostHandler.dispatchMessage(message);
                }
            },null);
        });
    }

    /**
     * Passes reimbId and applyReimbNo to the host as SUBMIT_BPO; optString makes absent fields
     * empty strings. The page gets no reply.
     */
    private void MS_AppSubmitBpo() {
        mJsWebview.registerHandler("MS_AppSubmitBpo", (data, function) -> {
            CommonUtil.jsHandle(data, object->{
                String reimbId = object.optString("reimbId");
                String applyReimbNo = object.optString("applyReimbNo");
                Message message = Message.obtain();
                message.what = ExpenseAccountDetailsActivity.SUBMIT_BPO;
                Bundle bundle = new Bundle();
                bundle.putString("reimbId" , reimbId);
                bundle.putString("applyReimbNo" , applyReimbNo);
                message.setData(bundle);
                hostHandler.dispatchMessage(message);
            },null);

        });


    }

    /**
     * Replies with the default envelope, adding reimbInfo under data when the reimbursement has
     * one. If that string is not valid JSON, or the envelope lacks a data object, the
     * JSONException is caught and the page gets no reply.
     */
    private void MS_AppPostReimbInfo() {
        mJsWebview.registerHandler("MS_AppPostReimbInfo", (data, function) -> {
            try {
                JSONObject object = JSActionBean.createDefaultJsonObjectWithData();
                if(ObjectUtils.isNotEmpty(mReimbursement.reimbInfo)){
                    object.getJSONObject("data").put("reimbInfo",new JSONObject(mReimbursement.reimbInfo));
                }
                function.onCallBack(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Opens the add-order web screen at the page-supplied url and passes the raw request as
     * orderList. The callback is stored so that a later AddOrder event answers this request.
     */
    private void MS_AppOpenSelectOrder() {
        mJsWebview.registerHandler("MS_AppOpenSelectOrder", (data, function) -> {
            CommonUtil.jsHandle(data,object->{
                String url = object.optString("url");
                Intent intent = new Intent(getContext(), CommonWebviewActivity.class);
                intent.putExtra("extra:webview_type", CommonWebviewActivity.ADD_ORDER);
                intent.putExtra("extra:webview_title", "添加订单");
                intent.putExtra("extra:url", url);
                intent.putExtra("orderList", data);
                ActivityUtils.startActivity(intent);
                mAddOrderFunction = function;
            },null);
        });
    }

    /**
     * Hands the raw data and the reply callback to the app's logout.
     */
    private void MS_AppLogout() {
        mJsWebview.registerHandler("MS_AppLogout", (data, function) -> {
            LogUtil.d("data",data);
            BaseCommonApp.getInstance().logout(data,function);
        });
    }

    /**
     * Posts the raw request as an event; nothing is sent back here.
     */
    private void MS_AppSelectBill() {
        mJsWebview.registerHandler("MS_AppSelectBill", (data, function) -> {
            LogUtil.e("data +MS_AppSelectBill ",data);
            EventBus.getDefault().post(new AppSelectBillEvent(data));
        });
    }

    /**
     * Caches data.reimbInfo from the event JSON, then forwards the raw JSON to the page whether
     * parsing worked or not; the page's reply is ignored. MAIN thread mode keeps the WebView call
     * on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventRefresh(AppPostRefreshReimbDetail event){

        try {
            reimbInfo = new JSONObject(event.dataJson).getJSONObject("data").getJSONObject("reimbInfo");
            Log.d(TAG, "eventRefresh: "  + reimbInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }



        mJsWebview.callHandler("MS_AppPostRefreshReimbDetail" ,event.dataJson, data->{});
    }

    /**
     * Forwards the event JSON to the page and routes the reply to callSuccess or callError. Only
     * callError is null-checked, and any exception thrown by either callback is caught and
     * printed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventSubmit(AppPostSumbit appPostSumbit){

        mJsWebview.callHandler("MS_AppPostSumbit", appPostSumbit.dataJson, data->{
            try {
                CommonUtil.jsHandle(data,jsondata->{
                    appPostSumbit.callSuccess.accept(jsondata);
                },(object -> {
                    if(appPostSumbit.callError !=null){
                        appPostSumbit.callError.accept(object);
                    }
                }));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Every data key except those containing "url" (case-sensitive, so "imgurl" is dropped too)
     * becomes "&key=value" with the value URI-encoded. For example, {"id":"7","name":"a
     * b","url":"x"} gives "&id=7&name=a%20b", in the key order JSONObject iterates. A missing data
     * or url throws, is caught, and no screen opens.
     */
    private void MS_AppOpenBaseInfo() {
        mJsWebview.registerHandler("MS_AppOpenBaseInfo", (data, function) -> {
            Log.e("data", data);
            try {
                final JSONObject object = new JSONObject(data);
                final JSONObject dataJson = object.getJSONObject("data");

                Iterator<String> sIterator = dataJson.keys();
                final StringBuffer buffer = new StringBuffer();
                while (sIterator.hasNext()) {
                    // 获得key
                    String key = sIterator.next();
                    // 根据key获取值
                    String value = dataJson.getString(key);

                    System.out.println("key: " + key + ",value" + value);
                    if (!key.contains("url")) {
                        buffer.append("&" + key + "=" + Uri.encode(value));
                    }
                }

                Intent intent = new Intent(getContext(), CommonWebviewActivity.class);
                intent.putExtra("extra:webview_type", CommonWebviewActivity.BASIC_INFORMATION);
                intent.putExtra("extra:webview_title", "基础信息");
                intent.putExtra("extra:webview_sub_title", mReimbursement.applyReimbNo);
                intent.putExtra("extra:url", object.getJSONObject("data").getString("url"));
                intent.putExtra("extra:webview_joint_id", buffer.toString());
                // Empty string when the page sent no reimbInfo.
                intent.putExtra("reimb_info",dataJson.optString("reimbInfo"));
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }


    /**
     * A type of "0" picks the first title; any other value, including a missing type, picks the
     * second. Parameters are flattened exactly as in MS_AppOpenBaseInfo, but no reimb_info extra
     * is passed.
     */
    private void MS_AppOpenPayee() {
        mJsWebview.registerHandler("MS_AppOpenPayee", (data, function) -> {
            Log.e("打开收款人界面", data);
            try {
                final JSONObject object = new JSONObject(data);
                final JSONObject dataJson = object.getJSONObject("data");

                String type = dataJson.optString("type");

                String title = "0".equals(type)?"添加收款人":"添加冲借款";

                Iterator<String> sIterator = dataJson.keys();
                final StringBuffer buffer = new StringBuffer();
                while (sIterator.hasNext()) {
                    // 获得key
                    String key = sIterator.next();
                    // 根据key获取值
                    String value = dataJson.getString(key);

                    System.out.println("key: " + key + ",value" + value);
                    if (!key.contains("url")) {
                        buffer.append("&" + key + "=" + Uri.encode(value));
                    }
                }

                Intent intent = new Intent(getContext(), CommonWebviewActivity.class);
                intent.putExtra("extra:webview_type", CommonWebviewActivity.PAYEE);
                intent.putExtra("extra:webview_title", title);
                intent.putExtra("extra:webview_sub_title", mReimbursement.applyReimbNo);
                intent.putExtra("extra:url", object.getJSONObject("data").getString("url"));
                intent.putExtra("extra:webview_joint_id", buffer.toString());
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Unlike the other open handlers, values and url are read with optString, so a missing url
     * opens the screen with an empty url instead of aborting. The title comes from detailTypeName.
     */
    private void MS_AppOpenCostDetail() {
        mJsWebview.registerHandler("MS_AppOpenCostDetail", (data, function) -> {
            Log.e("data", data);
            try {
                final JSONObject object = new JSONObject(data);
                final JSONObject dataJson = object.getJSONObject("data");

                Iterator<String> sIterator = dataJson.keys();
                final StringBuffer buffer = new StringBuffer();
                while (sIterator.hasNext()) {
                    // 获得key
                    String key = sIterator.next();
                    // 根据key获取值
                    String value = dataJson.optString(key);

                    System.out.println("key: " + key + ",value" + value);
                    if (!key.contains("url")) {
                        buffer.append("&" + key + "=" + Uri.encode(value));
                    }

                }

                Intent intent = new Intent(getContext(), CommonWebviewActivity.class);
                intent.putExtra("extra:webview_type", CommonWebviewActivity.DETAIL_CLASSIFY);
                intent.putExtra("extra:webview_title", dataJson.optString("detailTypeName"));
                intent.putExtra("extra:webview_sub_title", mReimbursement.applyReimbNo);
                intent.putExtra("extra:url", object.getJSONObject("data").optString("url"));
                intent.putExtra("extra:webview_joint_id", buffer.toString());
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }


    @Override
    protected boolean isBindEventBus(){
        return true;
    }


    @Override
    public void onClick(View v) {
        // Reloading runs onPageStarted again, which hides the error layout when the network is up.
        if (v.getId() == R.id.tv_reload) {
            mJsWebview.reload();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");

    }

    @Override
    public ExpenseAccountDetailsPresenter createPresenter() {
        return new ExpenseAccountDetailsPresenter();
    }


    @Override
    public void onPause() {
        super.onPause();

        Log.d(TAG, "onPause: ");

    }

    private void initWebview() {
        mJsWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mJsWebview.getSettings().setJavaScriptEnabled(true);
        mJsWebview.getSettings().setDomStorageEnabled(true);
        // 1024*1024*8 = 8,388,608 bytes, an 8 MB application cache limit.
        mJsWebview.getSettings().setAppCacheMaxSize(1024*1024*8);
        mJsWebview.getSettings().setDatabaseEnabled(true);
        mJsWebview.getSettings().setGeolocationEnabled(true);

        String appCachePath = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
        // One private "database" directory serves both web databases and geolocation permissions.
        String databasePath = getActivity().getApplication().getDir("database", Context.MODE_PRIVATE).getPath();
        mJsWebview.getSettings().setDatabasePath(databasePath);
        mJsWebview.getSettings().setGeolocationDatabasePath(databasePath);
        mJsWebview.getSettings().setAppCachePath(appCachePath);
        mJsWebview.getSettings().setAllowFileAccess(true);
        mJsWebview.getSettings().setAllowContentAccess(true);
        mJsWebview.getSettings().setSaveFormData(false);

        mJsWebview.getSettings().setUseWideViewPort(true);
        mJsWebview.getSettings().setLoadWithOverviewMode(true);

        mJsWebview.getSettings().setAppCacheEnabled(true);


        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mJsWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Handles page messages sent without a handler name.
        mJsWebview.setDefaultHandler(new DefaultHandler());

        String agent = mJsWebview.getSettings().getUserAgentString();
        // Appends a fixed token and the app version name so the page can recognise it runs inside
        // this app.
        mJsWebview.getSettings().setUserAgentString(agent + " Velbevio-MS/" + AppUtils.getAppVersionName());

        // The chrome client is bound to whichever activity is on top when this runs.
        mJsWebview.setWebChromeClient(new OpenCameraAndFileWebChrome(ActivityUtils.getTopActivity()));
        mJsWebview.setWebViewClient(new BridgeWebViewClient(mJsWebview) {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //拦截拨打电话
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Other URLs go to BridgeWebViewClient so it can intercept the bridge's own
                // message URLs.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoadingDialog();

                // The error layout is cleared only when the network is available; otherwise the
                // current visibility stays.
                if (NetworkUtil.isNetworkAvailable(getContext())) {
                    findViewById(R.id.rl_error).setVisibility(View.GONE);
                    mJsWebview.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dissmissLoadingDialog();
            }

            // Swaps the WebView for the error layout; the reload button brings it back through
            // onPageStarted.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                dissmissLoadingDialog();

                findViewById(R.id.rl_error).setVisibility(View.VISIBLE);
                mJsWebview.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);

            }
        });
        // Turns off saved passwords on API 18 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mJsWebview.getSettings().setSavePassword(false);
        }

    }

    /**
     * Does nothing before any select-order request. The stored callback is not cleared, so
     * repeated AddOrder events all reply through it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusAddOrder(AddOrder event) {
        if (mAddOrderFunction != null) {
            mAddOrderFunction.onCallBack(event.jsonObject);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mJsWebview != null) {
            mJsWebview.destroy();
        }
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive after it is gone.
     */
    public static class FragmentHandler extends Handler {

        WeakReference<ExpenseAccountDetailsFragment> reimbursementDetailsFragment;
        public FragmentHandler(ExpenseAccountDetailsFragment reimbursementDetailsFragment){
            this.reimbursementDetailsFragment = new WeakReference<>(reimbursementDetailsFragment);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Runs the normal callback or handleMessage first, then the switch; overriding
            // dispatchMessage means both queued and directly dispatched messages arrive here.
            super.dispatchMessage(msg);
            // Drops the message once the fragment has been collected.
            if(reimbursementDetailsFragment.get() == null){
                return ;
            }

            ExpenseAccountDetailsFragment fragment = reimbursementDetailsFragment.get();

            switch (msg.what){
                // Calls the page function jsName with jsParam, then wraps the reply in a new
                // message whose what is msgType, with the reply under callBackData. For example,
                // msgType 5 makes the host receive what 5. A missing msgType reads as 0.
                case INVOKE_JS:{
                    String jsName = msg.getData().getString("jsName");
                    String jsParam = msg.getData().getString("jsParam");
                    int msgType = msg.getData().getInt("msgType");


                    fragment.mJsWebview.callHandler(jsName, jsParam,data->{
                        Message message = new Message();
                        message.what = msgType;
                        Bundle bundle = new Bundle();
                        bundle.putString("callBackData" , data);
                        message.setData(bundle);
                        // sendMessage queues the reply on the host handler's looper instead of
                        // handling it at once.
                        fragment.hostHandler.sendMessage(message);

                    });
                }
            }
        }
    }
}
