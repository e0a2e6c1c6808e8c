/*
 * Handles Getui push callbacks. Most callbacks only log, except two. A pass-through message is
 * parsed into a PushBean and its remark into a RemarkBean. The remark's count sets or clears the
 * launcher badge. With no stored token the login screen is opened. Otherwise, when remark.isShow
 * is "1", the message becomes a system notification in the background or a dialog in the
 * foreground. Both routes send the eventUrl to BoardcastReceiver in a "bundle" extra. The client
 * id received from the SDK is saved to DaoPrefs.
 */
package com.velbevio.guotou.common.getui

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.NotificationCompat
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.Log
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SPUtils
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.FeedbackCmdMessage
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.igexin.sdk.message.SetTagCmdMessage
import com.velbevio.guotou.R
import com.velbevio.guotou.common.bean.PushBean
import com.velbevio.login.features.login.LoginActivity
import com.velbevio.login.features.other.SplashActivity
import com.velbevio.weinicaishuicommonbusiness.common.db.DaoPrefs
import com.velbevio.weinicaishuicommonbusiness.common.utils.GsonUtil
import me.leolin.shortcutbadger.ShortcutBadger

class DemoIntentService : GTIntentService() {
    /**
     * 接收个推服务进程 pid
     */
    override fun onReceiveServicePid(context: Context, pid: Int) {
        Log.d(TAG, "onReceiveServicePid -> $pid")
    }

    /**
     * 处理透传消息
     */
    override fun onReceiveMessageData(context: Context, msg: GTTransmitMessage) {
        val payload = msg.payload
        // A null payload is only logged; no parsing, badge update or navigation happens.
        if (payload == null) {
            Log.e(TAG, "receiver payload = null")
        } else {
            val data = String(payload)
            try {
                // An empty token is taken to mean no user is signed in, which sends the flow down
                // the login branch below.
                val token = SPUtils.getInstance().getString("token")
                val loginName = SPUtils.getInstance().getString("login_name")

                // Any parse failure, or a non-numeric count at Integer.valueOf, throws into the
                // catch below. Every step after the failing one is then skipped, but the raw
                // payload is still logged.
                val pushBean = GsonUtil.parse(data, PushBean::class.java)
                val remarkBean = GsonUtil.parse(pushBean.remark, PushBean.RemarkBean::class.java)
                // If count is "5", the badge shows 5; if count is empty, the badge is removed. If
                // the remark itself is empty, the badge is left unchanged.
                if (ObjectUtils.isNotEmpty(remarkBean)) {
                    if (ObjectUtils.isNotEmpty(remarkBean.count)) {
                        val icount = Integer.valueOf(remarkBean.count)
                        ShortcutBadger.applyCount(context, icount)
                    } else {
                        ShortcutBadger.removeCount(context)
                    }
                }
                // When the top activity is the login or splash screen, the notification and the
                // dialog are both suppressed. This keeps the push from interrupting sign-in or
                // startup.
                var isLogin = false
                if (ActivityUtils.getTopActivity() is LoginActivity || ActivityUtils.getTopActivity() is SplashActivity) {
                    isLogin = true
                }
                // The login screen is started with FLAG_ACTIVITY_NEW_TASK because it is launched
                // from a service context. In the foreground it is started only if LoginActivity is
                // not already in the back stack, so no second copy is stacked.
                if (TextUtils.isEmpty(token)) {
                    //先判断前后台
                    if (!AppUtils.isAppForeground()) {
                        val intent = Intent(context, LoginActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.putExtra("extra:ISNOT", true)
                        startActivity(intent)
                    } else {//在前台,再判断是否有登录activity
                        if (!ActivityUtils.isActivityExistsInStack(LoginActivity::class.java)) {
                            val intent = Intent(context, LoginActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.putExtra("extra:ISNOT", true)
                            startActivity(intent)
                        }
                    }
                } else {
                    if (!isLogin) {
                        val isShow = remarkBean.isShow
                        // A notification or dialog appears only when isShow is exactly "1" and the
                        // push carries an eventUrl. Any other value produces nothing beyond the
                        // badge update.
                        if (ObjectUtils.isNotEmpty(remarkBean)
                                && ObjectUtils.isNotEmpty(isShow)
                                && isShow == "1") {
                            if (ObjectUtils.isNotEmpty(pushBean) && ObjectUtils.isNotEmpty(pushBean.eventUrl)) {
                                //如果在后台显示通知
                                if (!AppUtils.isAppForeground()) {
                                    // The notification is posted under the fixed id 1. A newer
                                    // push therefore replaces the notification still showing
                                    // instead of adding a second one.
                                    val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                                    val largeIcon = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
                                    val notification = NotificationCompat.Builder(context)
                                            .setContentTitle(pushBean.title)
                                            .setContentText(pushBean.message)
                                            .setWhen(System.currentTimeMillis())
                                            .setSmallIcon(R.mipmap.ic_launcher)
                                            .setLargeIcon(largeIcon)
                                            .setContentIntent(createIntent(pushBean.eventUrl))
                                            .setAutoCancel(true)
                                            .build()
                                    manager.notify(1, notification)
                                    //在前台显示Dialog
                                } else {
                                    // The dialog is built on the current top activity and made
                                    // non-cancelable, so the user must tap one of the two buttons.
                                    // The positive button broadcasts the same explicit intent that
                                    // createIntent wraps for the notification.
                                    val builder = AlertDialog.Builder(ActivityUtils.getTopActivity())
                                    builder.setTitle(pushBean.title).setMessage(pushBean.message).setNegativeButton("取消") { dialog, which -> dialog.dismiss() }
                                            .setPositiveButton("确定") { dialog, which ->
                                                val bundle = Bundle()
                                                val intent = Intent()
                                                bundle.putString("content", pushBean.eventUrl)
                                                intent.putExtra("bundle", bundle)
                                                intent.setClass(baseContext, BoardcastReceiver::class.java)
                                                intent.action = "com.dianping.kmm.receiver.click.notify"
                                                sendBroadcast(intent)
                                                dialog.dismiss()
                                            }
                                            .setCancelable(false)
                                    // Creating and showing the dialog is posted to the main
                                    // looper, because UI must be touched on the main thread.
                                    Handler(Looper.getMainLooper()).post { builder.create().show() }
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // This runs outside the try block, so the raw payload is logged even when parsing
            // failed.
            Log.d(TAG, "receiver payload = $data")
            // The shared counter is bumped only when the payload equals this exact test text.
            if (data == "收到一条透传测试消息") {
                cnt++
            }
        }

        Log.d(TAG, "----------------------------------------------------------------------------------------------")
    }

    /**
     * Builds the tap action for the background notification. It is an explicit broadcast to
     * BoardcastReceiver carrying eventUrl under "content" inside a "bundle" extra. Request code 0
     * with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this intent, so only the
     * newest URL is delivered.
     */
    fun createIntent(eventUrl: String): PendingIntent {
        val bundle = Bundle()
        val intent = Intent()
        bundle.putString("content", eventUrl)
        intent.putExtra("bundle", bundle)
        intent.setClass(baseContext, BoardcastReceiver::class.java)
        intent.action = "com.dianping.kmm.receiver.click.notify"
        return PendingIntent.getBroadcast(baseContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
    }

    /**
     * 接收 cid
     */
    override fun onReceiveClientId(context: Context, clientid: String) {
        Log.e(TAG, "onReceiveClientId -> clientid = $clientid")
        // The client id is persisted through DaoPrefs so it can be read after this callback
        // returns.
        DaoPrefs.getInstance().setClientId(clientid)
    }

    /**
     * cid 离线上线通知
     */
    override fun onReceiveOnlineState(context: Context, online: Boolean) {
        Log.d(TAG, "onReceiveOnlineState -> " + (if (online) "online" else "offline"))
    }

    /**
     * 各种事件处理回执
     */
    override fun onReceiveCommandResult(context: Context, cmdMessage: GTCmdMessage) {
        Log.d(TAG, "onReceiveCommandResult -> $cmdMessage")

        // Only the two action codes below are handled further; every other command result is just
        // logged. Each cast relies on the SDK sending the matching message subclass for that
        // action.
        val action = cmdMessage.action

        // 10009: 设置标签结果, 10006: 第三方回执结果
        if (action == 10009) {
            setTagResult(cmdMessage as SetTagCmdMessage)
        } else if (action == 10006) {
            feedbackResult(cmdMessage as FeedbackCmdMessage)
        }
    }

    /**
     * 通知到达
     */
    override fun onNotificationMessageArrived(context: Context,
                                              gtNotificationMessage: GTNotificationMessage) {
        Log.d(TAG, "onNotificationMessageArrived: " + gtNotificationMessage.content)
    }

    /**
     * 通知点击
     */
    override fun onNotificationMessageClicked(context: Context,
                                              gtNotificationMessage: GTNotificationMessage) {
        Log.d(TAG, "onNotificationMessageClicked: " + gtNotificationMessage.content)
    }

    private fun setTagResult(setTagCmdMsg: SetTagCmdMessage) {
        // Translates the set-tag result code into readable text for the log only; nothing else
        // reacts to the outcome.
        val sn = setTagCmdMsg.sn
        val code = setTagCmdMsg.code

        var text = "设置标签失败, 未知异常"
        // A code with no matching branch keeps the default text. For example, 20007 is logged as
        // the unknown-exception failure.
        when (Integer.valueOf(code)) {
            0
            -> text = "设置标签成功"

            20001
            -> text = "设置标签失败, tag数量过大, 最大不能超过200个"

            20002
            -> text = "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次"

            20003
            -> text = "设置标签失败, 标签重复"

            20004
            -> text = "设置标签失败, 服务未初始化成功"

            20005
            -> text = "设置标签失败, 未知异常"

            20006
            -> text = "设置标签失败, tag 为空"

            20008
            -> text = "还未登陆成功"

            20009
            -> text = "该应用已经在黑名单中,请联系售后支持!"

            20010
            -> text = "已存 tag 超过限制"

        }

        Log.d(TAG, "settag result sn = $sn, code = $code, text = $text")
    }

    private fun feedbackResult(feedbackCmdMsg: FeedbackCmdMessage) {
        // Copies every field of the third-party receipt so it can be logged as one multi-line
        // entry; no other action is taken.
        val appid = feedbackCmdMsg.appid
        val taskid = feedbackCmdMsg.taskId
        val actionid = feedbackCmdMsg.actionId
        val result = feedbackCmdMsg.result
        val timestamp = feedbackCmdMsg.timeStamp
        val cid = feedbackCmdMsg.clientId

        Log.d(TAG, "onReceiveCommandResult -> " + "appid = " + appid + "\n"
                + "taskid = " + taskid + "\n" + "actionid = " + actionid
                + "\nresult = " + result + "\ncid = " + cid + "\ntimestamp = "
                + timestamp)
    }

    /**
     * These values live in the companion object, so they are shared by every instance of this
     * service. TAG is the log tag for all messages here, and cnt holds the test-message count kept
     * by onReceiveMessageData.
     */
    companion object {

        private var TAG = "GetuiSdkDemo"

        private var cnt = 0
    }
}
