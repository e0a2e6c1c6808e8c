/*
 * Registers the JS bridge handlers for a CommonWebviewActivity page and turns their requests into
 * native screens. Each selection handler stores the page's reply function in mCommonFunc before
 * opening a screen. A newer request overwrites it, so only the latest pending selection can be
 * answered. onActivityResult, removeCommonFunc and onDestroy clear it.
 */
package com.velbevio.weinicaishuicommonbusiness.features.webview.delegate;

import android.content.Context;
import android.content.Intent;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.velbevio.weinicaishuicommonbusiness.BaseCommonApp;
import com.velbevio.weinicaishuicommonbusiness.common.bean.AddOrder;
import com.velbevio.weinicaishuicommonbusiness.common.bean.JSActionBean;
import com.velbevio.weinicaishuicommonbusiness.common.bean.SearchBean;
import com.velbevio.weinicaishuicommonbusiness.common.utils.CommonUtil;
import com.velbevio.weinicaishuicommonbusiness.common.utils.GsonUtil;
import com.velbevio.weinicaishuicommonbusiness.features.webview.CommonWebviewActivity;
import com.velbevio.weinicaishuicommonbusiness.features.webview.SearchCommonActivity;
import com.velbevio.weinicaishuicommonbusiness.features.widget.RangeDateSelectActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CommonWebviewActivity 页面的默认 JS 处理：日期、城市和列表选择，选择订单，分享，退出登录。
 * 选择的结果通过 getCommonFunc 回给发起选择的页面。decorator 不参与处理
 */
public class CommonWebViewDelegateImpl implements CommonWebViewDelegate {

    /**
     * Request code that onActivityResult checks to recognise a returning SearchCommonActivity.
     */
    private static final int REQUEST_SEARCH = 100;

    /**
     * 下标即 SearchCommonActivity.Type 的值
     */
    private static final String[] SEARCH_HANDLERS = {
            "MS_AppSelectCompany", "MS_AppSelectPersonnel", "MS_AppSelectPayeeDepartment",
            "MS_AppSelectReimbType", "MS_AppSelectPosition", "MS_AppSelectApply", "MS_AppSelectBorrower",
            "MS_AppSelectProject", "MS_AppSelectPayDepartment", "MS_AppSelectTrafficTool",
            "MS_AppSelectOtherFeeType", "MS_AppSelectPositionLevel", "MS_AppSelectReimbTypeList",
            "MS_AppSelectOutFeeType", "MS_AppSelectTravelType"};

    private final CommonWebviewActivity mActivity;
    private final BridgeWebView mJsWebview;
    /**
     * Reply function of the latest selection request; null when none is pending.
     */
    private CallBackFunction mCommonFunc;

    public CommonWebViewDelegateImpl(CommonWebviewActivity activity, BridgeWebView webView, CommonWebViewDelegate decorator) {
        mActivity = activity;
        mJsWebview = webView;
    }

    @Override
    public void initJS(BridgeWebView webView, CallBackFunction commonFunc, Context context) {
        MS_AppSelectDate("MS_AppSelectDate", RangeDateSelectActivity.MODE_SINGLE);
        MS_AppSelectDate("MS_AppSelectDateRange", RangeDateSelectActivity.MODEL_RANGE);
        MS_AppSelectCity();
        // Registers one handler per name and passes its index as the SearchCommonActivity type;
        // for example, "MS_AppSelectProject" at index 7 gets type 7.
        for (int type = 0; type < SEARCH_HANDLERS.length; type++) {
            MS_AppSelectSearch(SEARCH_HANDLERS[type], type);
        }
        MS_AppAddOrder();
        MS_AppLogout();
    }

    /**
     * data: title，范围选择时还有 canSelectedTheSameDay、CAN_LIMIT；
     * 选择的日期由 CommonWebviewActivity 收到后回给页面
     */
    private void MS_AppSelectDate(String handlerName, int mode) {
        mJsWebview.registerHandler(handlerName, (data, function) -> {
            // Only messages with success "1" open the picker; others are dropped, since onError is
            // null.
            CommonUtil.jsHandle(data, json -> {
                // Stored before the screen opens, because the picked date arrives later through
                // the activity, not through this lambda.
                mCommonFunc = function;
                Intent intent = new Intent(mActivity, RangeDateSelectActivity.class);
                intent.putExtra("extra:mode", mode);
                // When keys are absent, the title falls back to a fixed text, same-day selection
                // is off and the limit is on.
                intent.putExtra("extra:title", json.optString("title", "选择日期"));
                intent.putExtra("canSelectedTheSameDay", json.optBoolean("canSelectedTheSameDay", false));
                intent.putExtra("CAN_LIMIT", json.optBoolean("CAN_LIMIT", true));
                mActivity.startActivity(intent);
            }, null);
        });
    }

    /**
     * data: tableType、tableName，选择的城市回给页面
     */
    private void MS_AppSelectCity() {
        mJsWebview.registerHandler("MS_AppSelectCity", (data, function) -> {
            CommonUtil.jsHandle(data, json -> {
                mCommonFunc = function;
                // The result callback replies straight through function; optInt gives 0 and
                // optString gives "" for missing keys.
                mActivity.requestShowCity(json.optInt("tableType"), json.optString("tableName"),
                        result -> function.onCallBack(result.toString()));
            }, null);
        });
    }

    /**
     * data: url、corpId、type（公司类型）、bizCode，选择的条目在 onActivityResult 中回给页面
     */
    private void MS_AppSelectSearch(String handlerName, int type) {
        mJsWebview.registerHandler(handlerName, (data, function) -> {
            CommonUtil.jsHandle(data, json -> {
                mCommonFunc = function;
                Intent intent = new Intent(mActivity, SearchCommonActivity.class);
                intent.putExtra("extra:webview_type", type);
                intent.putExtra("extra:url", json.optString("url"));
                intent.putExtra("extra:corp_id", json.optString("corpId"));
                intent.putExtra("extra:company_type", json.optString("type"));
                intent.putExtra("biz_code", json.optString("bizCode"));
                // Started for a result, so onActivityResult can match REQUEST_SEARCH and send the
                // chosen item back.
                mActivity.startActivityForResult(intent, REQUEST_SEARCH);
            }, null);
        });
    }

    /**
     * 选择订单页面的结果原样交给发起选择的页面
     */
    private void MS_AppAddOrder() {
        mJsWebview.registerHandler("MS_AppAddOrder", (data, function) -> {
            // The raw data string is posted unchanged, then the page gets a default success reply
            // before this screen closes.
            EventBus.getDefault().post(new AddOrder(data));
            function.onCallBack(JSActionBean.createDefaultJsonObject().toString());
            mActivity.finish();
        });
    }

    private void MS_AppLogout() {
        mJsWebview.registerHandler("MS_AppLogout", (data, function) -> {
            // Hands the raw data and the reply function to BaseCommonApp; nothing is answered
            // here.
            BaseCommonApp.getInstance().logout(data, function);
        });
    }

    /**
     * 右侧按钮点击告诉页面，data 中 type 为页面类型
     */
    @Override
    public void toolbarRightAndClickEvent(int type) {
        // For example, type 3 sends {"success":"1","code":"200","data":{"type":3}}; the page's
        // answer is ignored.
        JSONObject object = JSActionBean.createDefaultJsonObjectWithData();
        try {
            object.getJSONObject("data").put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mJsWebview.callHandler("MS_AppRightButtonClick", object.toString(), result -> {
        });
    }

    /**
     * 选中的 SearchBean 的各字段放在 data 中
     */
    @Override
    public JSONObject getJsonObject(Intent data) {
        // Expects the SearchBean under "extra:search_item". A JSONException while building data is
        // only printed, which leaves a reply without data.
        SearchBean searchBean = data.getParcelableExtra("extra:search_item");
        JSONObject resultObj = JSActionBean.createDefaultJsonObject();
        try {
            resultObj.put("data", new JSONObject(GsonUtil.toJson(searchBean)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultObj;
    }

    @Override
    public boolean useCustomJsonObject() {
        return false;
    }

    @Override
    public CallBackFunction getCommonFunc() {
        return mCommonFunc;
    }

    @Override
    public void removeCommonFunc() {
        mCommonFunc = null;
    }

    /**
     * 返回
     */
    @Override
    public void onRightClick() {
        mActivity.finish();
    }

    /**
     * args: 链接、标题、内容
     */
    @Override
    public void share(String... args) {
        // Needs at least three arguments, or the indexing throws. The shared text is content, a
        // space, then url; for example, "Hi" and "u" give "Hi u".
        String url = args[0];
        String title = args[1];
        String content = args[2];
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content + " " + url);
        // The title doubles as the chooser heading.
        mActivity.startActivity(Intent.createChooser(intent, title));
    }

    @Override
    public void onDestroy() {
        // Drops any pending reply so that nothing is sent after destruction.
        removeCommonFunc();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked: any returned Intent with a pending reply is answered, then
        // the reply is cleared so it fires only once.
        if (requestCode == REQUEST_SEARCH && mCommonFunc != null && data != null) {
            mCommonFunc.onCallBack(getJsonObject(data).toString());
            removeCommonFunc();
        }
    }
}
