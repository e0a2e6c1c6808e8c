/*
 * Adapts the update-app HttpManager interface onto OkGo. GET and POST requests share one
 * StringCallback factory that forwards either the body or an error text. Downloads use OkGo's
 * FileCallback to write the file into the given folder under the given name, relaying start,
 * progress, success and failure.
 */
package com.velbevio.weinicaishuicommonbusiness.common.utils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.vector.update_app.HttpManager;

import java.io.File;
import java.util.Map;

/**
 * update-app 通过 OkGo 检查版本和下载安装包
 */
public class OkGoUpdateHttpUtil implements HttpManager {

    @Override
    public void asyncGet(String url, Map<String, String> params, HttpManager.Callback callBack) {
        // params go through OkGo's request builder unchanged, and the same callback factory serves
        // GET and POST.
        OkGo.<String>get(url).params(params).execute(stringCallback(callBack));
    }

    @Override
    public void asyncPost(String url, Map<String, String> params, HttpManager.Callback callBack) {
        OkGo.<String>post(url).params(params).execute(stringCallback(callBack));
    }

    @Override
    public void download(String url, String path, String fileName, HttpManager.FileCallback callback) {
        OkGo.<File>get(url).execute(new com.lzy.okgo.callback.FileCallback(path, fileName) {
            @Override
            public void onStart(Request<File, ? extends Request> request) {
                callback.onBefore();
            }

            @Override
            public void downloadProgress(Progress progress) {
                // fraction runs from 0 to 1, not as a percentage, and is passed on together with
                // the total size in bytes.
                callback.onProgress(progress.fraction, progress.totalSize);
            }

            @Override
            public void onSuccess(Response<File> response) {
                // body() is the downloaded File.
                callback.onResponse(response.body());
            }

            @Override
            public void onError(Response<File> response) {
                callback.onError(errorMessage(response));
            }
        });
    }

    private static StringCallback stringCallback(HttpManager.Callback callBack) {
        return new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                callBack.onResponse(response.body());
            }

            @Override
            public void onError(Response<String> response) {
                callBack.onError(errorMessage(response));
            }
        };
    }

    private static String errorMessage(Response<?> response) {
        Throwable exception = response.getException();
        // Uses the exception's message when OkGo has one, otherwise a fixed failure text.
        return exception == null ? "请求失败" : exception.getMessage();
    }
}
