package com.velbevio.weinicaishuicommonbusiness.common.api;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okrx2.adapter.ObservableBody;
import com.velbevio.weinicaishuicommonbusiness.common.bean.CheckUserInfoBean;
import com.velbevio.weinicaishuicommonbusiness.common.bean.HomeInfoBean;
import com.velbevio.weinicaishuicommonbusiness.common.bean.LoginInfoBean;
import com.velbevio.weinicaishuicommonbusiness.common.callback.JsonCallback;
import com.velbevio.weinicaishuicommonbusiness.common.callback.JsonConvert;
import com.velbevio.weinicaishuicommonbusiness.common.callback.LzyResponse;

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

    private static final String APP_TYPE = "5";

    public static Observable<CheckUserInfoBean> checkUser(String name, String password, String unionId) {
        HttpParams params = new HttpParams();
        params.put("account", name);
        params.put("password", password);
        params.put("unionId", unionId);
        params.put("appType", APP_TYPE);
        return OkGo.<LzyResponse<CheckUserInfoBean>>post(ApiUrl.getBaseUrl() + "appRh/user/login/checkUser.json")
                .params(params)
                .converter(new JsonConvert<LzyResponse<CheckUserInfoBean>>() {
                })
                .adapt(new ObservableBody<LzyResponse<CheckUserInfoBean>>())
                .map(response -> response.info)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<LoginInfoBean> login(String name, String password, String unionId) {
        HttpParams params = new HttpParams();
        params.put("account", name);
        params.put("password", password);
        params.put("unionId", unionId);
        params.put("appType", APP_TYPE);
        params.put("platform", "ANDROID");
        return OkGo.<LzyResponse<LoginInfoBean>>post(ApiUrl.getBaseUrl() + "appRh/user/login/login.json")
                .params(params)
                .converter(new JsonConvert<LzyResponse<LoginInfoBean>>() {
                })
                .adapt(new ObservableBody<LzyResponse<LoginInfoBean>>())
                .map(response -> response.info)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<HomeInfoBean> homeinfo() {
        return OkGo.<LzyResponse<HomeInfoBean>>post(ApiUrl.getBaseUrl() + "appRh/home/homeInfo.json")
                .params("appToken", SPUtils.getInstance().getString("token"))
                .converter(new JsonConvert<LzyResponse<HomeInfoBean>>() {
                })
                .adapt(new ObservableBody<LzyResponse<HomeInfoBean>>())
                .map(response -> response.info)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<LzyResponse<Object>> updateRemark(String url, String id, String remark) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("remark", remark);
        return OkGo.<LzyResponse<Object>>post(url)
                .upJson(new Gson().toJson(params))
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
        post(tag, baseUrl + "appRh/user/login/appTokenLogin.json", params, callback);
    }

    public static <T> void verson(String appName, JsonCallback<T> callback) {
        OkGo.<T>get(ApiUrl.getVERSION())
                .tag(appName)
                .params("appName", appName)
                .params("appType", APP_TYPE)
                .execute(callback);
    }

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

    public static <T> void search(Object tag, String url, String json, JsonCallback<T> callback) {
        postJson(tag, url, json, callback);
    }

    public static <T> void search(Object tag, String url, Map<String, Object> params, JsonCallback<T> callback) {
        postJson(tag, url, new Gson().toJson(params), callback);
    }

    public static <T> void searchList(Object tag, String url, Map<String, Object> params, JsonCallback<T> callback) {
        postJson(tag, url, new Gson().toJson(params), callback);
    }

    public static <T> void billExceptionsUrl(Object tag, String url, Map<String, Object> params, JsonCallback<T> callback) {
        postJson(tag, url, new Gson().toJson(params), callback);
    }

    public static <T> void updateBillDelStatusUrl(Object tag, String url, Map<String, Object> params, JsonCallback<T> callback) {
        postJson(tag, url, new Gson().toJson(params), callback);
    }

    public static <T> void joinPackUrl(Object tag, String url, Map<String, Object> params, JsonCallback<T> callback) {
        postJson(tag, url, new Gson().toJson(params), callback);
    }

    private static <T> void post(Object tag, String url, HttpParams params, JsonCallback<T> callback) {
        OkGo.<T>post(url)
                .tag(tag)
                .params(params)
                .execute(callback);
    }

    private static <T> void postJson(Object tag, String url, String json, JsonCallback<T> callback) {
        OkGo.<T>post(url)
                .tag(tag)
                .upJson(json)
                .execute(callback);
    }
}
