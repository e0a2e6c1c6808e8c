package com.cydavio.library.webview;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.yanzhenjie.permission.AndPermission;

/**
 * 功能描述:重写 WebChromeClient, 使用 input 标签来打开 相机/相册/声音这些操作
 * 使用:
 * <input .../>
 * <ul>
 * <li><b>image/*</b> Takes user to the gallery to get image.<br></li>
 * <b></b> 使手机跳转到相册获取图片
 * <li><b>image/* & capture=camera</b> Allow user to take a new picture using the camera.<br/></li>
 * <li><b>video/*</b> Takes user to the gallery to get video.</li>
 * <b></b> 使手机跳转到相册获取视频
 * <li><b>video/* & capture=camcorder</b> Allows user to take a new video using the camcorder.</li>
 * <li><b>audio/*</b> Takes user to the file chooser to choose an audio file.</li>
 * <b></b> 使手机跳转到选择音频文件界面
 * <li><b>audio/* & capture=microphone</b> Allows user to take a new audio using the microphone.</li>
 * </ul>
 */
public class OpenCameraAndFileWebChrome extends WebChromeClient {

    public final static int REQUEST_FILE_PICKER = 1;
    public ValueCallback<Uri> mFilePathCallback;
    public ValueCallback<Uri[]> mFilePathCallbacks;

    Activity mContext;
    public UploadHandler mUploadHandler;

    public OpenCameraAndFileWebChrome(Activity mContext) {
        this.mContext = mContext;
    }

    String promptMessage;

    public OpenCameraAndFileWebChrome(Activity mContext, String promptMessage) {
        this.mContext = mContext;
        this.promptMessage =promptMessage;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {

        this.openFileChooser(uploadMsg, "*/*");
    }

    public void openFileChooser(ValueCallback uploadMsg,
                                String acceptType) {
        this.openFileChooser(uploadMsg, acceptType, null);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                String acceptType, String capture) {
        //WebViewFileHost（BaseMvpActivity 或公共模块的 BaseActivity）收到 onActivityResult 后通过该监听把结果交给 UploadHandler
        ((WebViewFileHost) ActivityUtils.getTopActivity()).setWebViewFileInterface((resultCode, data) -> {
            mUploadHandler.onResult(resultCode, data);
        });
        // A fresh handler is created per request, so its own pending-request check never sees an
        // earlier request.
        mUploadHandler = new UploadHandler();
        mUploadHandler.openFileChooser(uploadMsg, acceptType,
                capture);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // The chooser opens only after storage and camera permissions are all granted; a refusal
        // answers null.
        AndPermission.with(mContext)
                .runtime()
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                )
                .onGranted(permissions -> {

                    String[] filterTypes = fileChooserParams.getAcceptTypes();
                    //过滤获取到的文件类型
                    String type = "";
                    for (int i = 0; i < filterTypes.length; i++) {
                        if (filterTypes[i] == null) {
                            continue;
                        }
                        if (filterTypes[i].length() == 0) {
                            continue;
                        }
                        type += filterTypes[i] + ";";
                    }
                    // If no usable type is given, any file type is offered.
                    if (type.length() == 0) {
                        type = "*/*";
                    }

                    // "filesystem" makes UploadHandler look for capture=xxx entries inside the
                    // type string.
                    openFileChooser(uri -> {
                        //传递给 input 的url
                        if (uri != null) {
                            // The single picked Uri is wrapped in an array. null tells the WebView
                            // the selection was cancelled.
                            filePathCallback.onReceiveValue(new Uri[]{uri});
                        } else {
                            filePathCallback.onReceiveValue(null);
                        }
                    }, type, "filesystem");
                })
                .onDenied(permissions -> {
                    if (ObjectUtils.isNotEmpty(promptMessage)) {
                        ToastUtils.showShort(promptMessage);
                    } else {
                        ToastUtils.showShort("请打开文件和相机权限");
                    }
                    filePathCallback.onReceiveValue(null);
                }).start();

        // Returning true tells the WebView that the result will come through filePathCallback.
        return true;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Every path, cancel included, answers the callback once. retain=false means the choice is
        // not remembered.
        new AlertDialog.Builder(mContext)
                .setMessage("是否允许 " + origin + " 获取您的位置信息?")
                .setPositiveButton("允许", (dialog, which) -> callback.invoke(origin, true, false))
                .setNegativeButton("拒绝", (dialog, which) -> callback.invoke(origin, false, false))
                .setOnCancelListener(dialog -> callback.invoke(origin, false, false))
                .show();
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }
}
