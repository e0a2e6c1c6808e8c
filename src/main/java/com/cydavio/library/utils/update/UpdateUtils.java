/*
 * A singleton that checks for a newer app version. checkUpdate sends an asynchronous GET with
 * appName and appType, turns the body into a VersionBean through the caller's parser and compares
 * its version code with the installed one. A newer code opens a dialog on the top activity.
 * noUpdate gets false after no newer version or any failure, and true when an update was offered
 * or no activity could show the dialog. A null bean or the update button leaves noUpdate uncalled.
 */
package com.cydavio.library.utils.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cydavio.library.bean.VersionBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * 版本检查：请求版本地址，由调用方把结果转为 VersionBean，有新版本时提示更新（强制更新不可取消）
 */
public class UpdateUtils {

    private static final UpdateUtils INSTANCE = new UpdateUtils();

    private UpdateUtils() {
    }

    public static UpdateUtils getInstance() {
        return INSTANCE;
    }

    /**
     * @param url       版本地址，带 appName、appType 参数请求
     * @param showError 请求或解析失败时是否提示
     * @param parser    把返回内容转为 VersionBean；返回 null 表示调用方已处理，抛出异常按失败处理
     * @param noUpdate  没有新版本、请求或解析失败、选择"以后再说"时调用，参数为是否提示过更新
     */
    public void checkUpdate(String url, String appName, String appType, boolean showError,
                            Function<String, VersionBean> parser, Consumer<Boolean> noUpdate) {
        // The method returns at once. The result arrives through the callback below.
        OkGo.<String>get(url)
                .params("appName", appName)
                .params("appType", appType)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        VersionBean versionBean;
                        try {
                            // Any exception from the parser, including a checked one, is handled
                            // as a parse failure.
                            versionBean = parser.apply(response.body());
                        } catch (Exception e) {
                            onFailed(showError, "版本信息解析失败", noUpdate);
                            return;
                        }
                        // null：调用方已自行处理（如没有版本信息时已跳转），不再回调
                        if (versionBean == null) {
                            return;
                        }
                        // Integer version codes are compared: with 12 installed, a new code of 12
                        // reports false, while 13 opens the dialog.
                        if (versionBean.getNewVersion() <= AppUtils.getAppVersionCode()) {
                            accept(noUpdate, false);
                            return;
                        }
                        showUpdateDialog(versionBean, noUpdate);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A failed request is reported the same way as a parse failure, with its
                        // own message.
                        onFailed(showError, "检查更新失败", noUpdate);
                    }
                });
    }

    private void onFailed(boolean showError, String message, Consumer<Boolean> noUpdate) {
        if (showError) {
            ToastUtils.showShort(message);
        }
        // noUpdate is always called on failure. The toast depends only on showError.
        accept(noUpdate, false);
    }

    private void showUpdateDialog(VersionBean versionBean, Consumer<Boolean> noUpdate) {
        Activity activity = ActivityUtils.getTopActivity();
        // With no live activity to host the dialog, noUpdate is told that an update was offered.
        if (activity == null || activity.isFinishing()) {
            accept(noUpdate, true);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(TextUtils.isEmpty(versionBean.getUpdateLog()) ? "是否更新到最新版本？" : versionBean.getUpdateLog())
                .setCancelable(!versionBean.isForceUpdate())
                .setPositiveButton("立即更新", (dialog, which) -> download(activity, versionBean.getUpdateUrl()));
        if (!versionBean.isForceUpdate()) {
            // "Later" and cancel both report true. A button click dismisses without cancelling, so
            // noUpdate runs once.
            builder.setNegativeButton("以后再说", (dialog, which) -> accept(noUpdate, true))
                    .setOnCancelListener(dialog -> accept(noUpdate, true));
        }
        builder.show();
    }

    private void download(Activity activity, String updateUrl) {
        try {
            // This opens the address with ACTION_VIEW. A missing handler or a null address throws,
            // and that is caught into a toast.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
        } catch (Exception e) {
            ToastUtils.showShort("无法打开下载地址");
        }
    }

    /**
     * RxJava's Consumer can throw checked exceptions, so they are wrapped as RuntimeException and
     * surface on the calling thread.
     */
    private void accept(Consumer<Boolean> consumer, boolean updateOffered) {
        try {
            consumer.accept(updateOffered);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
