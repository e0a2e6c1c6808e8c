/*
 * Hosts a web page in a JavaScript bridge WebView and answers two named calls the page makes
 * through that bridge. initView configures the WebView, setting up JavaScript, DOM and database
 * storage, an app cache in the activity's cache directory and an extended user agent. It also
 * wires a close button that hides the photo layer. initData then loads the URL passed in the
 * arguments under "extra:url" and registers the handlers. One handler opens the image preview
 * route for a URL the page sends, and the other passes logout requests to the application object.
 * onDestroy tears the WebView down.
 */
package com.velbevio.expenseaccount.features.audit;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.cydavio.library.mvp.BaseMvpFragment;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.jakewharton.rxbinding2.view.RxView;
import com.velbevio.expenseaccount.R;
import com.velbevio.expenseaccount.features.audit.contract.ReviewContract;
import com.velbevio.expenseaccount.features.audit.presenter.ReviewPresenter;
import com.velbevio.weinicaishuicommonbusiness.BaseCommonApp;
import com.velbevio.weinicaishuicommonbusiness.common.utils.VelbevioImgUtils;
import com.velbevio.weinicaishuicommonbusiness.common.utils.Util;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审阅结果界面
 */
public class ReviewResultsFragment extends BaseMvpFragment<ReviewContract.View,ReviewPresenter> implements ReviewContract.View {
    BridgeWebView mWebView;
    PhotoView     ivImage;
    ImageView     mIvDelete;
    RelativeLayout rlPhoto;

    /**
     * 显示图片
     */
    private void showImage(String url){
        // Makes the photo layer visible by its container id, then loads url into ivImage with a
        // loading placeholder. The layer stays shown until the close button wired in initView
        // hides it.
        findViewById(R.id.rl_photo).setVisibility(View.VISIBLE);
        VelbevioImgUtils.loadImgWithPalcelholder(getContext(), url, R.mipmap.pic_loading, ivImage);
    }

    /**
     * 跳转图片预览界面
     */
    private void MS_AppShowErrorInfoWithImage(){
        // The handler name must match the name the page uses when it calls through the bridge.
        mWebView.registerHandler("MS_AppShowErrorInfoWithImage", (data, function) -> {
            Log.e("data",data);
            try {
                JSONObject dataJson = new JSONObject(data);
                // Navigation happens only when "success" equals the string "1". A payload without
                // "success" makes get throw, which lands in the catch below. For example,
                // {"success":"1","data":"{\"url\":\"...\"}"} opens the preview with that url.
                if (dataJson.get("success").equals("1")) {
                    JSONObject jsonObject = new JSONObject(dataJson.optString("data"));
                    Postcard routerPost = ARouter.getInstance().build("/invoice/imagePreview");
                    String imgUrl = jsonObject.optString("url");
                    String imgUrlBig = jsonObject.optString("url");
                    // The same URL is sent as both the full image and the thumbnail, and both are
                    // passed to Util.imgListCreate to build the image list extra.
                    routerPost.withString("imgUrl", imgUrl).withString("imgThumbUrl", imgUrlBig)
                            .withParcelableArrayList("extra:image_list", Util.imgListCreate(imgUrl, imgUrlBig))
                            .navigation();
                }
            } catch (JSONException e) {
                // Bad JSON is only logged. The callback function is not invoked on any path in
                // this handler, so the page gets no reply.
                e.printStackTrace();
            }
        });
    }

    /**
     * web退出登录
     */
    private void MS_AppLogout(){
        mWebView.registerHandler("MS_AppLogout", (data, function) -> {
            Log.e("data",data);
            // Both the raw data and the reply function are passed on, so any answer to the page
            // comes from the application's logout.
            BaseCommonApp.getInstance().logout(data,function);
        });
    }



    @Override
    protected void initData(){
        SPUtils.getInstance().getString("token");
        // The page address comes only from the arguments under "extra:url", so the fragment must
        // be created with arguments set.
        mWebView.loadUrl(getArguments().getString("extra:url"));
        // Registers the handlers the loaded page calls through the bridge.
        MS_AppShowErrorInfoWithImage();
        MS_AppLogout();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_review_results;
    }

    @Override
    protected void initVariable(){

    }

    @Override
    protected void initView(View root){
        mWebView = root.findViewById(R.id.webview);
        ivImage = root.findViewById(R.id.iv_image);
        mIvDelete = root.findViewById(R.id.iv_delete);
        rlPhoto = root.findViewById(R.id.rl_photo);
        // throttleFirst drops repeated taps within one second of an accepted tap. Each accepted
        // tap hides the photo layer.
        RxView.clicks(mIvDelete).throttleFirst(1, TimeUnit.SECONDS)
                .doOnNext(o -> rlPhoto.setVisibility(View.GONE)).subscribe();

        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        //设置 缓存大小
        mWebView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        String dir = getActivity().getCacheDir().getAbsolutePath();
        String databaseDir = getActivity().getDir("database", Context.MODE_PRIVATE).getPath();


        // 开启 database storage API 功能
        mWebView.getSettings().setDatabasePath(databaseDir);
        // 开启 Geolocation 功能
        mWebView.getSettings().setGeolocationDatabasePath(databaseDir);
        mWebView.getSettings().setAppCachePath(dir);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        // DefaultHandler serves bridge calls that name no registered handler.
        mWebView.setDefaultHandler(new DefaultHandler());

        final String origUserAgent = mWebView.getSettings().getUserAgentString();
        // Appends " Velbevio-MS/" and the app's version name to the stock agent, so the result
        // reads "<stock agent> Velbevio-MS/<versionName>".
        mWebView.getSettings().setUserAgentString(origUserAgent + " Velbevio-MS/" + AppUtils.getAppVersionName());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mWebView is assigned only in initView, so this check covers a fragment whose view was
        // never created.
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    @Override
    public ReviewPresenter createPresenter(){
        return new ReviewPresenter();
    }

}
