package com.velbevio.guotou.common.getui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.SPUtils
import com.velbevio.login.features.login.LoginActivity

/**
 * Tap on a push notification or on the push dialog's confirm button: opens the event URL
 * ("content" in the "bundle" extra) in the sub page, or the login screen when no token is stored.
 */
class BoardcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (TextUtils.isEmpty(SPUtils.getInstance().getString("token"))) {
            val loginIntent = Intent(context, LoginActivity::class.java)
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(loginIntent)
            return
        }
        val url = intent.getBundleExtra("bundle")?.getString("content")
        ARouter.getInstance().build("/app/nextWebView")
                .withString("extra:url", url)
                .navigation()
    }
}
