/*
 * Answers web pages' file-input and geolocation requests for a FragmentActivity. onShowFileChooser
 * checks permissions, joins the accept types and calls the three-argument openFileChooser, which
 * the shorter overloads also reach with defaults. That method puts a one-shot callback on the top
 * HeGeBaseActivity and starts a new UploadHandler given the page's callback. Geolocation requests
 * get an allow/deny dialog.
 */
package com.velbevio.guotou.common

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.support.v4.app.FragmentActivity
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.cydavio.library.webview.UploadHandler
import com.permissionx.guolindev.PermissionX

class OpenCameraAndFileWebChrome : WebChromeClient {
    companion object {
        val REQUEST_FILE_PICKER = 1
    }

    internal lateinit var mContext: FragmentActivity
    var mFilePathCallback: ValueCallback<Uri>? = null
    var mFilePathCallbacks: ValueCallback<Array<Uri>>? = null
    /**
     * Replaced by each openFileChooser call; the installed callback reads it only when the result
     * arrives.
     */
    lateinit var mUploadHandler: UploadHandler
    /**
     * Only the two-argument constructor sets it, so readers must check isInitialized first.
     */
    internal lateinit var promptMessage: String

    constructor(mContext: FragmentActivity) {
        this.mContext = mContext
    }

    constructor(mContext: FragmentActivity, promptMessage: String) {
        this.mContext = mContext
        this.promptMessage = promptMessage
    }


    // 旧版WebView的文件选择回调
    fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
        openFileChooser(uploadMsg, "*/*")
    }

    fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
        openFileChooser(uploadMsg, acceptType, null)
    }

    // 结果经由顶部HeGeBaseActivity的onActivityResult交给UploadHandler
    override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String?) {
        (ActivityUtils.getTopActivity() as HeGeBaseActivity<*, *>).hegeWebViewFileInterface = object : HegeWebViewFileInterface {
            override fun onActivityResult(resultCode: Int, data: Intent?) {
                mUploadHandler.onResult(resultCode, data)
            }
        }
        // The cast above requires the top activity to be a HeGeBaseActivity, or it throws;
        // creating the handler after the callback is installed works because the callback looks it
        // up only on the result.
        mUploadHandler = UploadHandler()
        mUploadHandler.openFileChooser(uploadMsg, acceptType, capture)

    }

    /**
     * Returning true tells WebView this client takes over the file choice and will answer through
     * filePathsCallback, with null when a permission is refused.
     */
    override fun onShowFileChooser(webView: WebView, filePathsCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
        // The request is asynchronous, so true is returned before the user answers and
        // filePathsCallback is answered later inside the lambda.
        PermissionX.init(mContext)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .request { allGranted, grantedList, deniedList ->
                    if (!allGranted) {
                        // The custom prompt shows only when the second constructor set a non-empty
                        // one.
                        if (this::promptMessage.isInitialized && ObjectUtils.isNotEmpty(promptMessage)) {
                            ToastUtils.showShort(promptMessage)
                        } else {
                            ToastUtils.showShort("请打开文件和相机权限")
                        }
                        filePathsCallback.onReceiveValue(null)
                        return@request
                    }
                    var acceptTypes = ""
                    for (i in fileChooserParams.acceptTypes.indices) {
                        if (fileChooserParams.acceptTypes[i] != null && fileChooserParams.acceptTypes[i].isNotEmpty()) {
                            acceptTypes = acceptTypes + fileChooserParams.acceptTypes[i] + ";"
                        }
                    }
                    acceptTypes = if (acceptTypes.isEmpty()) "*/*" else acceptTypes
                    openFileChooser(object : ValueCallback<Uri> {
                        override fun onReceiveValue(value: Uri?) {
                            // A picked Uri becomes a one-element array; null stays null.
                            val uris = if (value != null) arrayOf(value) else null
                            filePathsCallback.onReceiveValue(uris)
                        }
                    }, acceptTypes, "filesystem")
                }
        return true
    }

    override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
        // A finishing activity cannot show a dialog, so the origin is denied at once.
        if (mContext.isFinishing) {
            // The last false means the answer is not retained, so the origin is asked again next
            // time.
            callback.invoke(origin, false, false)
            return
        }
        // Allow, deny and cancel each invoke the callback once, with cancel counting as a denial.
        AlertDialog.Builder(mContext)
                .setMessage(origin + " 请求获取您的位置信息")
                .setPositiveButton("允许") { _, _ -> callback.invoke(origin, true, false) }
                .setNegativeButton("拒绝") { _, _ -> callback.invoke(origin, false, false) }
                .setOnCancelListener { callback.invoke(origin, false, false) }
                .show()
        super.onGeolocationPermissionsShowPrompt(origin, callback)
    }
}
