/*
 * Defines the single hook that carries a chooser's result code and data back.
 */
package com.velbevio.guotou.common

import android.content.Intent

/**
 * WebView文件选择结果回调，由HeGeBaseActivity在onActivityResult中
 * requestCode为UploadHandler.FILE_SELECTED时调用，调用后即被清空
 */
interface HegeWebViewFileInterface {
    fun onActivityResult(resultCode: Int, data: Intent?)
}
