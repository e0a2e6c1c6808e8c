/*
 * Turns plain clicks into double-click callbacks: subclasses implement onDoubleClick, which fires
 * when two clicks come less than one second apart.
 */
package com.velbevio.login.common

import android.view.View

abstract class DoubleClickListener : View.OnClickListener {
    private var lastClickTime: Long = 0

    override fun onClick(v: View?) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - lastClickTime < DOUBLE_TIME) {
            onDoubleClick(v)
        }
        // Updated on every click, so clicks at 0, 600 and 1200 ms fire twice.
        lastClickTime = currentTimeMillis
    }

    abstract fun onDoubleClick(v: View?)

    companion object {
        private val DOUBLE_TIME: Long = 1000
    }
}
