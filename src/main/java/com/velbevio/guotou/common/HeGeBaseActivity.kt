/*
 * Base MVP activity that routes file-chooser results to a one-shot callback.
 */
package com.velbevio.guotou.common

import android.content.Intent

import com.cydavio.library.mvp.BaseMvpActivity
import com.cydavio.library.webview.UploadHandler
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

abstract class HeGeBaseActivity<V : MvpView, P : MvpPresenter<V>> : BaseMvpActivity<V, P>() {
    /**
     * Set by OpenCameraAndFileWebChrome just before it opens a chooser; holds at most one pending
     * callback.
     */
    var hegeWebViewFileInterface: HegeWebViewFileInterface? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with other request codes leave the callback in place.
        if (requestCode == UploadHandler.FILE_SELECTED) {
            hegeWebViewFileInterface?.onActivityResult(resultCode, data)
            hegeWebViewFileInterface = null
        }
    }
}
