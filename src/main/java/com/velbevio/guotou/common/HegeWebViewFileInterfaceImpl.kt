/*
 * Implements HegeWebViewFileInterface with an empty body, ignoring every result.
 */
package com.velbevio.guotou.common

import android.content.Intent

class HegeWebViewFileInterfaceImpl : HegeWebViewFileInterface {
    override fun onActivityResult(resultCode: Int, data: Intent?) {

    }
}
