/*
 * Connects the create-expense web page to native pickers through a JsBridge BridgeWebView. initJS
 * registers named handlers, most of which start SearchCommonActivity for a result with a fixed
 * request code and keep the page's callback in mCommonFunction. When the activity forwards
 * onActivityResult, the request code decides how the chosen SearchBean is wrapped as JSON. The
 * callback from getCreateFunc then receives it, and removeCreateFunc clears it. An optional
 * CreateExpenseDecorator registers extra handlers and receives unmatched request codes. Its
 * callback takes precedence, and it can take over createExpenseWhenHasImg.
 */
package com.velbevio.expenseaccount.features.reimbursement.delegate;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.velbevio.expenseaccount.R;
import com.velbevio.expenseaccount.features.reimbursement.CreateExpenseAccountActivity;
import com.velbevio.expenseaccount.features.reimbursement.decorator.CreateExpenseDecorator;
import com.velbevio.weinicaishuicommonbusiness.BaseCommonApp;
import com.velbevio.weinicaishuicommonbusiness.common.bean.JSActionBean;
import com.velbevio.weinicaishuicommonbusiness.common.bean.JSCommonBean;
import com.velbevio.weinicaishuicommonbusiness.common.bean.Reimbursement;
import com.velbevio.weinicaishuicommonbusiness.common.bean.SearchBean;
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven;
import com.velbevio.weinicaishuicommonbusiness.common.utils.CommonUtil;
import com.velbevio.weinicaishuicommonbusiness.features.webview.CommonWebviewActivity;
import com.velbevio.weinicaishuicommonbusiness.features.webview.SearchCommonActivity;

import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateExpenseDelegateImpl implements CreateExpenseDelegate {

    protected CreateExpenseAccountActivity mActivity;
    protected BridgeWebView mJsWebview;
    /**
     * Single slot for the pending page callback. A second picker request overwrites the first
     * request's callback, so only the latest request gets an answer.
     */
    protected CallBackFunction mCommonFunction;
    /**
     * Null when the two-argument constructor is used; every use below is guarded by
     * ObjectUtils.isNotEmpty.
     */
    protected CreateExpenseDecorator mCreateDecorator;
    private String TAG = "CreateExpenseDelegateImpl";

    public CreateExpenseDelegateImpl(CreateExpenseAccountActivity mActivity, BridgeWebView mJsWebview) {
        this.mActivity = mActivity;
        this.mJsWebview = mJsWebview;
    }

    public CreateExpenseDelegateImpl(CreateExpenseAccountActivity activity, BridgeWebView bridgeWebView, CreateExpenseDecorator createDecorator) {
        this(activity,bridgeWebView);
        this.mCreateDecorator = createDecorator;
    }

    @Override
    public void initJS(BridgeWebView bridgeWebView) {
        // These handlers go onto mJsWebview from the constructor. The bridgeWebView argument is
        // only passed on to the decorator, whose handlers are registered after these.
        MS_AppSelectPersonnel();
        MS_AppSelectCompany();
        MS_AppSubmitBpo();
        MS_AppOpenSelectOrder();
        MS_AppLogout();
        MS_AppSelectProject();
        MS_AppOpenReimbEdit();
        MS_AppSelectReimbTypeList();//报销类型
        MS_AppSelectOutFeeType();//外差补贴类型
        MS_AppShowBillAddBtn();//控制图片列表的显示与隐藏
        MS_AppSelectTravelType();//选择差旅类型
        if (ObjectUtils.isNotEmpty(mCreateDecorator)) {
            mCreateDecorator.initJS(bridgeWebView);
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only requestCode selects the branch, and resultCode is passed on only to the decorator.
        // The handled codes dereference data directly and expect an extra:search_item SearchBean.
        // Each code matches one handler: 1 company, 2 personnel, 32 reimbursement type, 33 out-fee
        // type, 34 travel type, 273 project.
        if (requestCode == 1) {
            SearchBean searchBean = data.getParcelableExtra("extra:search_item");
            // The company result is built by hand as
            // {"data":{"corpId","corpName"},"success":"1","code":"200"} and carries only those two
            // fields. The other codes serialize the whole SearchBean through JSActionBean with the
            // same success and code values.
            JSONObject jsonObject = new JSONObject();
            JSONObject dataJson = new JSONObject();
            try {
                dataJson.put("corpId", searchBean.corpId);
                dataJson.put("corpName", searchBean.corpName);
                jsonObject.put("data", dataJson);
                jsonObject.put("success", "1");
                jsonObject.put("code", "200");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Goes through getCreateFunc, so a pending decorator callback is used in preference to
            // mCommonFunction.
            getCreateFunc().onCallBack(jsonObject.toString());
        } else if (requestCode == 2) {
            //报销人
            SearchBean searchBean = data.getParcelableExtra("extra:search_item");
            JSActionBean reimbResult = new JSActionBean<SearchBean>("1", "200", searchBean);
            getCreateFunc().onCallBack(reimbResult.toJson());
        } else if (requestCode == 273) {
            //选择项目
            SearchBean searchBean = data.getParcelableExtra("extra:search_item");
            JSActionBean reimbResult = new JSActionBean<SearchBean>("1", "200", searchBean);
            getCreateFunc().onCallBack(reimbResult.toJson());
        } else if (requestCode == 32) {
            SearchBean searchBean = data.getParcelableExtra("extra:search_item");
            JSActionBean reimbResult = new JSActionBean<SearchBean>("1", "200", searchBean);
            getCreateFunc().onCallBack(reimbResult.toJson());
        } else if (requestCode == 33 || requestCode == 34) {
            SearchBean searchBean = data.getParcelableExtra("extra:search_item");
            JSActionBean reimbResult = new JSActionBean<SearchBean>("1", "200", searchBean);
            getCreateFunc().onCallBack(reimbResult.toJson());
        } else if (ObjectUtils.isNotEmpty(mCreateDecorator)) {
            mCreateDecorator.onActivityResult(requestCode, resultCode, data);
        }
        // Runs for every request code, including those handed to the decorator, so each pending
        // callback is answered at most once.
        removeCreateFunc();
    }

    @Override
    public CallBackFunction getCreateFunc() {
        // Example: if the decorator holds a callback, a company pick (code 1) is delivered to it.
        // With no decorator, or a null decorator callback, mCommonFunction is returned, which may
        // itself be null.
        if (ObjectUtils.isNotEmpty(mCreateDecorator) && ObjectUtils.isNotEmpty(mCreateDecorator.getCreateFunc())) {
            return mCreateDecorator.getCreateFunc();
        }
        return mCommonFunction;
    }

    @Override
    public void removeCreateFunc() {
        // Clears the decorator's pending callback as well as the local one.
        if (ObjectUtils.isNotEmpty(mCreateDecorator)) {
            mCreateDecorator.removeCreateFunc();
        }
        mCommonFunction = null;
    }

    @Override
    public void createExpenseWhenHasImg(List<ImageEven> datas, String param, View btnCommit) {
        // The decorator takes over only when it exists and getUseCreateDecorator() is true.
        // Otherwise datas is not used, and the page's MS_AppPostCeateReimb handler receives param.
        if (ObjectUtils.isNotEmpty(mCreateDecorator) && mCreateDecorator.getUseCreateDecorator()) {
            mCreateDecorator.createExpenseWhenHasImg(datas, param, btnCommit);
        } else {
            mJsWebview.callHandler("MS_AppPostCeateReimb", param, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    // Whatever the page answers, the commit button is re-enabled and given the
                    // accent background again.
                    btnCommit.setEnabled(true);
                    btnCommit.setBackgroundColor(mActivity.getResources().getColor(R.color.colorAccent));
                }
            });
        }
    }


    private void MS_AppShowBillAddBtn() {
        mJsWebview.registerHandler("MS_AppShowBillAddBtn", (data, function) -> {
            CommonUtil.jsHandle(data, (json) -> {
                // No callback is kept. Example: showBillAddBtnFlag "0" hides the image list, while
                // "1", any other value or a missing key shows it, because optString then gives an
                // empty string.
                if (json.optString("showBillAddBtnFlag").equals("0")) {
                    mActivity.setImgListVisible(View.GONE);
                } else {
                    mActivity.setImgListVisible(View.VISIBLE);
                }
            }, null);
        });
    }

    private void MS_AppSubmitBpo() {
        mJsWebview.registerHandler("MS_AppSubmitBpo", (data, function) -> {
            // The raw JSON string is forwarded unparsed, and the JS callback is not used.
            mActivity.submitBpo(data);
        });
    }

    private void MS_AppSelectTravelType() {
        mJsWebview.registerHandler("MS_AppSelectTravelType", (data, function) -> {
            CommonUtil.jsHandle(data, (json) -> {
                // The picker gets a SearchBean that carries only corpId. The callback is stored
                // after startActivityForResult, and only if jsHandle runs this lambda.
                Intent intent = new Intent(mActivity, SearchCommonActivity.class);
                intent.putExtra("extra:url", json.optString("url"));
                intent.putExtra("extra:webview_type", SearchCommonActivity.Type.TRAVEL_TYPE);
                SearchBean searchBean = new SearchBean();
                searchBean.corpId = json.optString("corpId");
                intent.putExtra("extra:search_item", searchBean);
                mActivity.startActivityForResult(intent, 34);
                mCommonFunction = function;
            }, null);


        });
    }

    private void MS_AppSelectOutFeeType() {
        mJsWebview.registerHandler("MS_AppSelectOutFeeType", (data, function) -> {
            //选择外差报销类型活报销类型
            Log.e("data", data);
            try {
                // Parses the raw string directly. A malformed payload only prints the stack trace,
                // but the callback below is still stored.
                JSONObject jsonObject = new JSONObject(data);
                Intent intent = new Intent(mActivity, SearchCommonActivity.class);
                intent.putExtra("extra:url", jsonObject.getJSONObject("data").optString("url"));
                intent.putExtra("extra:webview_type", SearchCommonActivity.Type.OUT_FEE_TYPE);
                mActivity.startActivityForResult(intent, 33);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mCommonFunction = function;
        });
    }

    private void MS_AppSelectReimbTypeList() {
        mJsWebview.registerHandler("MS_AppSelectReimbTypeList", (data, function) -> {
            // Stored before parsing, so it replaces any earlier pending callback even if no picker
            // is opened.
            mCommonFunction = function;
            CommonUtil.jsHandle(data, (json) -> {
                String url = json.optString("url");
                Intent intent = new Intent(mActivity, SearchCommonActivity.class);
                intent.putExtra("extra:webview_type", SearchCommonActivity.Type.REIMBTYPE);
                intent.putExtra("extra:url", url);
                mActivity.startActivityForResult(intent, 32);
            }, null);


        });
    }


    private void MS_AppOpenReimbEdit() {
        mJsWebview.registerHandler("MS_AppOpenReimbEdit", (data, function) -> {
            Log.d(TAG, "MS_AppOpenReimbEdit: " + data);
            CommonUtil.jsHandle(data, (json) -> {
                String url = json.optString("url");
                // Opens the manual-entry edit screen by its ARouter path with a freshly built
                // Reimbursement. Status "09" and source "ZEJ_MAN" are fixed, and no callback is
                // kept, so nothing is reported back to the page.
                Reimbursement reimbursement = new Reimbursement();
                reimbursement.url = url;
                reimbursement.titleName = "手工填报";
                reimbursement.reimbStatus = "09";
                reimbursement.reimbInfo = json.optString("reimbInfo");
                reimbursement.dataSource="ZEJ_MAN";
                ARouter.getInstance()
                        .build("/expense/oldExpenseAccountEdtail")
                        .withParcelable("extra:reimbursement_item", reimbursement)
                        .navigation();
           }, null);

        });
    }

    /**
     * The project picker searches the page's url within its corpId (remote search with paging).
     * It uses request 273.
     */
    private void MS_AppSelectProject() {
        mJsWebview.registerHandler("MS_AppSelectProject", (data, function) -> {
            // Stored before the payload is parsed into a JSCommonBean. The picker takes corpId and
            // url from its data field.
            mCommonFunction = function;
            CommonUtil.jsHandle(data, JSCommonBean.class,jsCommonBean -> {
                Intent intent = new Intent(mActivity, SearchCommonActivity.class);
                intent.putExtra("extra:corp_id", jsCommonBean.data.corpId);
                intent.putExtra("extra:url", jsCommonBean.data.url);
                intent.putExtra("extra:webview_type", SearchCommonActivity.Type.PROJECT_NAME);
                mActivity.startActivityForResult(intent, 273);

            });
        });
    }

    private void MS_AppOpenSelectOrder() {
        mJsWebview.registerHandler("MS_AppOpenSelectOrder", (data, function) -> {
            CommonUtil.jsHandle(data,(json) -> {
                //打开选择订单页面
                String url = json.optString("url");
                // Started with startActivity rather than for a result, so no branch of
                // onActivityResult answers it. The stored callback stays until another handler
                // replaces it or removeCreateFunc runs. The whole raw payload is also passed as
                // orderList.
                Intent intent = new Intent(mActivity, CommonWebviewActivity.class);
                intent.putExtra("extra:webview_type", CommonWebviewActivity.ADD_ORDER);
                intent.putExtra("extra:webview_title", "添加订单");
                intent.putExtra("extra:url", url);
                intent.putExtra("orderList",data);
                ActivityUtils.startActivity(intent);
                mCommonFunction = function;
            }, null);
        });
    }

    private void MS_AppLogout() {
        mJsWebview.registerHandler("MS_AppLogout", (data, function) -> {
            //手机端执行退出操作
            Log.e("data", data);
            // Both the raw payload and the JS callback are handed to BaseCommonApp.logout, and
            // nothing is stored here.
            BaseCommonApp.getInstance().logout(data, function);
        });
    }

    private void MS_AppSelectPersonnel() {
        mJsWebview.registerHandler("MS_AppSelectPersonnel", (data, function) -> {
            Log.e("data", data);
            try {
                JSONObject jsonObject = new JSONObject(data);
                Intent intent = new Intent(mActivity, SearchCommonActivity.class);
                // getString throws when url or corpId is missing. The exception is caught and no
                // picker opens, but the callback is still stored.
                intent.putExtra("extra:url", jsonObject.getJSONObject("data").getString("url"));
                intent.putExtra("extra:corp_id", jsonObject.getJSONObject("data").getString("corpId"));
                intent.putExtra("extra:webview_type", SearchCommonActivity.Type.EXPENSE_PEOPLE);
                mActivity.startActivityForResult(intent, 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mCommonFunction = function;
        });
    }

    private void MS_AppSelectCompany() {
        mJsWebview.registerHandler("MS_AppSelectCompany", (data, function) -> {
            Log.e("data", data);
            try {
                JSONObject jsonObject = new JSONObject(data);
                Intent intent = new Intent(mActivity, SearchCommonActivity.class);
                intent.putExtra("extra:url", jsonObject.getJSONObject("data").getString("url"));
                // type is forwarded as extra:company_type. The result for request 1 sends back
                // only corpId and corpName.
                intent.putExtra("extra:company_type", jsonObject.getJSONObject("data").getString("type"));
                mActivity.startActivityForResult(intent, 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mCommonFunction = function;
        });
    }



}
