/*
 * Adds a modal loading spinner and user-facing error messages on top of JsonCallback for network
 * requests. The spinner is shown in onStart and dismissed in onFinish. onError maps the failure to
 * a toast or to a forced re-login dialog.
 */
package com.velbevio.weinicaishuicommonbusiness.common.callback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Window;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.velbevio.weinicaishuicommonbusiness.BaseCommonApp;

import java.net.ConnectException;
import java.net.UnknownHostException;

public abstract class DialogCallback<T> extends JsonCallback<T> {

    /**
     * Stays null when built without an Activity or with showDialog false. Every use checks for
     * null, so such callbacks show no spinner.
     */
    private ProgressDialog dialog;
    private boolean showDialog = true;

    public DialogCallback() {
    }
    public DialogCallback(Activity activity) {
        initDialog(activity);
    }

    public DialogCallback(Activity activity, boolean showDialog) {
        this.showDialog = showDialog;
        if (showDialog) {
            initDialog(activity);
        }
    }

    private void initDialog(Activity activity) {
        dialog = new ProgressDialog(activity);
        // The title feature has to be requested before the dialog content is set up, which is why
        // it is done here at construction.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("加载中...");
    }


    @Override
    public void onStart(Request<T, ? extends Request> request) {
        super.onStart(request);
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 网络不可用、登录失效(800)及其他错误的提示
     * @param response 错误响应
     */
    @Override
    public void onError(Response<T> response) {
        super.onError(response);
        try {
            // Checked first: a refused connection or an unresolvable host gets a fixed "network
            // unavailable, try again later" toast.
            if (response.getException() instanceof ConnectException
                    || response.getException() instanceof UnknownHostException) {

                ToastUtils.showShort("网络连接不可用，请稍后重试");
            } else if (response.getRawResponse() != null && 800 == response.getRawResponse().code()) {
                new AlertDialog.Builder(ActivityUtils.getTopActivity())
                        .setTitle("提示")
                        .setMessage("登陆已失效,请重新登陆")
                        .setPositiveButton("好的", (dialog, which) -> BaseCommonApp.getInstance().logout(null, null))
                        .setCancelable(false)
                        .show();
            } else if (response != null && !TextUtils.isEmpty(response.getException().getMessage())) {
                ToastUtils.showShort(response.getException().getMessage());
            }
        } catch (Exception e) {
            ToastUtils.showShort("未知异常");
        }
    }

}
