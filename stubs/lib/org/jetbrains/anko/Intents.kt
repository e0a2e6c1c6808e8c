// Stand-in for Anko (org.jetbrains.anko): the startActivityForResult<T>(requestCode) extension.
package org.jetbrains.anko

import android.app.Activity
import android.content.Intent

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int) {
    startActivityForResult(Intent(this, T::class.java), requestCode)
}
