/*
 * Static entry points for the app's HTTP calls, all built on OkGo. The login calls and homeinfo
 * return RxJava Observables through info, which unwraps the response's info and delivers it on the
 * main thread. The form posts go through post with a tag. The JSON posts go through search and
 * send serialized maps to server-supplied addresses. uploadImage sends one image as multipart and
 * reports progress and its result as EventBus events rather than through a callback.
 */
package com.velbevio.weinicaishuicommonbusiness.common.api;

import com.blankj.utilcode.util.SPUtils;
import com.lzy.okgo.OkGo;
import com.blankj.utilcode.util.ToastUtils;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okrx2.adapter.ObservableBody;
import com.velbevio.weinicaishuicommonbusiness.common.bean.CheckUserInfoBean;
import com.velbevio.weinicaishuicommonbusiness.common.bean.HomeInfoBean;
import com.velbevio.weinicaishuicommonbusiness.common.bean.LoginInfoBean;
import com.velbevio.weinicaishuicommonbusiness.common.callback.JsonCallback;
import com.velbevio.weinicaishuicommonbusiness.common.callback.JsonConvert;
import com.velbevio.weinicaishuicommonbusiness.common.callback.LzyResponse;
import com.velbevio.weinicaishuicommonbusiness.common.config.VelbevioConfig;
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven;
import com.velbevio.weinicaishuicommonbusiness.common.even.ProgressEven;
import com.velbevio.weinicaishuicommonbusiness.common.utils.GsonUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The requests of the app. Paths are relative to ApiUrl.getBaseUrl(); the url arguments are
 * addresses the server handed out (home info, page data).
 */
public class VelbevioAPI {

    /**
     * Sent as appType by checkUser, login and verson.
     */
    private static final String APP_TYPE = "5";

    /**
     * Posts the credentials as form fields and emits only the info of the reply.
     */
    public static Observable<CheckUserInfoBean> checkUser(String name, String password, String unionId) {
        HttpParams params = new HttpParams();
        params.put("account", name);
        params.put("password", password);
        params.put("unionId", unionId);
        params.put("appType", APP_TYPE);
        return info(OkGo.<LzyResponse<CheckUserInfoBean>>post(ApiUrl.getBaseUrl() + "appRh/user/login/checkUser.json")
                .params(params), new JsonConvert<LzyResponse<CheckUserInfoBean>>() {
        });
    }

    /**
     * Same fields as checkUser, plus platform ANDROID.
     */
    public static Observable<LoginInfoBean> login(String name, String password, String unionId) {
        HttpParams params = new HttpParams();
        params.put("account", name);
        params.put("password", password);
        params.put("unionId", unionId);
        params.put("appType", APP_TYPE);
        params.put("platform", "ANDROID");
        return info(OkGo.<LzyResponse<LoginInfoBean>>post(ApiUrl.getBaseUrl() + "appRh/user/login/login.json")
                .params(params), new JsonConvert<LzyResponse<LoginInfoBean>>() {
        });
    }

    public static Observable<HomeInfoBean> homeinfo() {
        // Sends the stored token as appToken, read at call time.
        return info(OkGo.<LzyResponse<HomeInfoBean>>post(ApiUrl.getBaseUrl() + "appRh/home/homeInfo.json")
                .params("appToken", SPUtils.getInstance().getString("token")), new JsonConvert<LzyResponse<HomeInfoBean>>() {
        });
    }

    /**
     * The info of the answer, on the main thread.
     */
    private static <T> Observable<T> info(PostRequest<LzyResponse<T>> request, JsonConvert<LzyResponse<T>> converter) {
        // The converter parses the body into LzyResponse, ObservableBody emits only that body, and
        // map picks out info. RxJava 2 does not allow map to return null, so a reply whose info is
        // null ends the stream with an error instead of emitting. Work runs on the io scheduler
        // and results arrive on the main thread.
        return request.converter(converter)
                .adapt(new ObservableBody<LzyResponse<T>>())
                .map(response -> response.info)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends {id, remark} as a JSON body and emits the whole LzyResponse rather than only info.
     */
    public static Observable<LzyResponse<Object>> updateRemark(String url, String id, String remark) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("remark", remark);
        return OkGo.<LzyResponse<Object>>post(url)
                .upJson(GsonUtil.toJson(params))
                .converter(new JsonConvert<LzyResponse<Object>>() {
                })
                .adapt(new ObservableBody<LzyResponse<Object>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * baseUrl is the server's base address; the token login path is added to it.
     */
    public static <T> void appTokenLogin(Object tag, HttpParams params, String baseUrl, JsonCallback<T> callback) {
        // The path is appended without a separator, so baseUrl must end with '/', as the default
        // in ApiUrl does.
        post(tag, baseUrl + "appRh/user/login/appTokenLogin.json", params, callback);
    }

    public static <T> void verson(String appName, JsonCallback<T> callback) {
        // A GET with query parameters and no tag, so it cannot be cancelled by tag like the form
        // posts.
        OkGo.<T>get(ApiUrl.getVERSION())
                .params("appName", appName)
                .params("appType", APP_TYPE)
                .execute(callback);
    }

    /**
     * Like the other form posts, this sends params to a fixed path on the current base address
     * under the caller's tag.
     */
    public static <T> void checkMobile(Object tag, HttpParams params, JsonCallback<T> callback) {
        post(tag, ApiUrl.getBaseUrl() + "appRh/user/register/checkMobile.json", params, callback);
    }

    public static <T> void vcode(Object tag, HttpParams params, JsonCallback<T> callback) {
        post(tag, ApiUrl.getBaseUrl() + "appRh/user/register/vcode.json", params, callback);
    }

    public static <T> void sendPhoneCode(Object tag, HttpParams params, JsonCallback<T> callback) {
        post(tag, ApiUrl.getBaseUrl() + "appRh/user/register/sendPhoneCode.json", params, callback);
    }

    public static <T> void addUserSystemRelInfo(Object tag, HttpParams params, JsonCallback<T> callback) {
        post(tag, ApiUrl.getBaseUrl() + "appRh/user/register/addUserSystemRelInfo.json", params, callback);
    }

    public static <T> void resetPasswordCheckUser(Object tag, HttpParams params, JsonCallback<T> callback) {
        post(tag, ApiUrl.getBaseUrl() + "appRh/user/password/checkUser.json", params, callback);
    }

    public static <T> void resetPasswordSendPhoneCode(Object tag, HttpParams params, JsonCallback<T> callback) {
        post(tag, ApiUrl.getBaseUrl() + "appRh/user/password/sendPhoneCode.json", params, callback);
    }

    public static <T> void validateRegistInfo(Object tag, HttpParams params, JsonCallback<T> callback) {
        post(tag, ApiUrl.getBaseUrl() + "appRh/user/password/validateRegistInfo.json", params, callback);
    }

    public static <T> void resetPassword(Object tag, HttpParams params, JsonCallback<T> callback) {
        post(tag, ApiUrl.getBaseUrl() + "appRh/user/password/resetPassword.json", params, callback);
    }

    public static <T> void checkUserActivation(Object tag, HttpParams params, JsonCallback<T> callback) {
        post(tag, ApiUrl.getBaseUrl() + "appRh/user/checkUserActivation.json", params, callback);
    }

    public static <T> void getUserUploadSet(Object tag, HttpParams params, JsonCallback<T> callback) {
        post(tag, ApiUrl.getBaseUrl() + "appRh/user/getUserUploadSet.json", params, callback);
    }

    public static <T> void updateUserUploadSet(Object tag, HttpParams params, JsonCallback<T> callback) {
        post(tag, ApiUrl.getBaseUrl() + "appRh/user/updateUserUploadSet.json", params, callback);
    }

    /**
     * Posts json as the raw body; the other search-style methods all end here.
     */
    public static <T> void search(Object tag, String url, String json, JsonCallback<T> callback) {
        OkGo.<T>post(url)
                .tag(tag)
                .upJson(json)
                .execute(callback);
    }

    public static <T> void search(Object tag, String url, Map<String, Object> params, JsonCallback<T> callback) {
        // The map is serialized with GsonUtil before it is sent.
        search(tag, url, GsonUtil.toJson(params), callback);
    }

    /**
     * Same as search; the name only marks the purpose at the call site.
     */
    public static <T> void searchList(Object tag, String url, Map<String, Object> params, JsonCallback<T> callback) {
        search(tag, url, params, callback);
    }

    public static <T> void billExceptionsUrl(Object tag, String url, Map<String, Object> params, JsonCallback<T> callback) {
        search(tag, url, params, callback);
    }

    public static <T> void updateBillDelStatusUrl(Object tag, String url, Map<String, Object> params, JsonCallback<T> callback) {
        search(tag, url, params, callback);
    }

    public static <T> void joinPackUrl(Object tag, String url, Map<String, Object> params, JsonCallback<T> callback) {
        search(tag, url, params, callback);
    }

    private static <T> void post(Object tag, String url, HttpParams params, JsonCallback<T> callback) {
        // The tag groups requests so the caller can cancel them together through OkGo.
        OkGo.<T>post(url)
                .tag(tag)
                .params(params)
                .execute(callback);
    }

    /**
     * 上传一张票据影像到 imageEven.callBack：进度以 ProgressEven 发出(100 只在服务器确认后)，
     * 完成后再发带服务器 id 与缩略图的 ImageEven
     */
    public static void uploadImage(ImageEven imageEven, File file, Map<String, String> extraParams) {
        PostRequest<LzyResponse<Map<String, Object>>> request = OkGo.<LzyResponse<Map<String, Object>>>post(imageEven.callBack);
        // The base fields come from the delegate set in VelbevioConfig, so an app can change them.
        Map<String, Object> params = VelbevioConfig.getInstance().getApiDelegate().getPacketJsonUpParam(imageEven, imageEven.uploadType);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Null values are skipped; String.valueOf would otherwise send the text "null".
            if (entry.getValue() != null) {
                request.params(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // extraParams must not be null, because its entries are read directly.
        for (Map.Entry<String, String> entry : extraParams.entrySet()) {
            request.params(entry.getKey(), entry.getValue());
        }
        request.params("file", file)
                .execute(new JsonCallback<LzyResponse<Map<String, Object>>>() {
                    @Override
                    public void uploadProgress(Progress progress) {
                        // Capped at 99, so 100 is reported only after the server answers; for
                        // example, fraction 1.0 gives 99. Zero is skipped, so fraction 0.004 posts
                        // nothing.
                        int percent = Math.min(99, (int) (progress.fraction * 100));
                        if (percent > 0) {
                            imageEven.progress = percent;
                            EventBus.getDefault().post(new ProgressEven(imageEven.fileName, null, percent));
                        }
                    }

                    @Override
                    public void onSuccess(Response<LzyResponse<Map<String, Object>>> response) {
                        // When info is null, id and imageThumbUrl keep their old values and
                        // imageUrl stays null, but the upload is still marked at 100.
                        Map<String, Object> info = response.body().info;
                        String imageUrl = null;
                        if (info != null) {
                            imageEven.id = info.get("id") == null ? null : String.valueOf(info.get("id"));
                            imageEven.imageThumbUrl = (String) info.get("imageThumbUrl");
                            imageUrl = (String) info.get("imageUrl");
                        }
                        imageEven.progress = 100;
                        // The final ProgressEven is posted before the ImageEven itself, so
                        // progress subscribers see completion first.
                        EventBus.getDefault().post(new ProgressEven(imageEven.fileName, imageUrl, 100));
                        EventBus.getDefault().post(imageEven);
                    }

                    @Override
                    public void onError(Response<LzyResponse<Map<String, Object>>> response) {
                        super.onError(response);
                        // On failure no ProgressEven follows, so imageEven.progress keeps the last
                        // percent it reached.
                        ToastUtils.showShort("图片上传失败：" + imageEven.imageName);
                    }
                });
    }
}
