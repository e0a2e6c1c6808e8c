/*
 * Drives DemoIntentService end to end: each step hands a client id, a JSON payload or a command
 * result to the push SDK, runs the service that the delivery started, and then checks what the app
 * did. The checks cover the stored client id, the badge-count broadcasts, the login screen, the
 * dialog, the notification and the log. The steps share the application, the logged-in token and
 * the lifecycle tracker's background flag. They must run in order, because each push is judged
 * against the login and foreground state that the step before it left.
 */
package com.velbevio.guotou.common.getui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.velbevio.guotou.features.webview.NextWVActivity;
import com.velbevio.login.features.login.LoginActivity;
import com.velbevio.weinicaishuicommonbusiness.common.db.DaoPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import testsupport.RoboTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages reach DemoIntentService through the push SDK stand-in. */
public class DemoIntentServiceTest extends RoboTest {

    /**
     * Takes the service intent that the last delivery queued and runs it through create and
     * startCommand. It then idles the main looper so that any work the service posted runs before
     * the caller asserts; call it once after each deliver call.
     */
    private void runPushService() {
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DemoIntentService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void push(String eventUrl, String count) {
        // The remark is JSON embedded as a string value, so its quotes are backslash-escaped
        // inside the payload; count "3" gives remark {\"count\":\"3\",\"isShow\":\"1\"}.
        String remark = "{\\\"count\\\":\\\"" + count + "\\\",\\\"isShow\\\":\\\"1\\\"}";
        String payload = "{\"title\":\"报销单\",\"message\":\"有新的待办\",\"eventUrl\":\"" + eventUrl + "\",\"remark\":\"" + remark + "\"}";
        assertTrue(PushManager.getInstance().deliverPayload(app, payload.getBytes(StandardCharsets.UTF_8)));
        runPushService();
    }

    /** The process-wide lifecycle tracker of utilcode is what the service asks; home pressed = background. */
    private static void setBackground(boolean background) throws Exception {
        // Reflection on the library's private singleton INSTANCE and its mIsBackground field, so a
        // rename of either inside utilcode makes this throw.
        Class<?> type = Class.forName("com.blankj.utilcode.util.UtilsActivityLifecycleImpl");
        Field instance = type.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        Field flag = type.getDeclaredField("mIsBackground");
        flag.setAccessible(true);
        flag.set(instance.get(null), background);
    }

    /**
     * Collects the badge_count extra of every broadcast sent so far, in sending order, with -1
     * where the value is missing; callers read the last entry, so earlier pushes do not affect the
     * check.
     */
    private List<Integer> badges() {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> i.hasExtra("badge_count"))
                .map(i -> i.getIntExtra("badge_count", -1)).collect(Collectors.toList());
    }

    private String openedUrl() {
        // The confirm click and the notification's pending intent start the page through posted
        // work, so the looper is idled before the next started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NextWVActivity.class.getName(), opened.getComponent().getClassName());
        return opened.getStringExtra("extra:url");
    }

    @Test
    public void pushesSetTheBadgeAndOpenTheirEventPage() throws Exception {
        // Registers a receiver in this package for the badge-update action before any push, so the
        // badge path has a matching receiver in the package manager.
        ComponentName launcher = new ComponentName(app.getPackageName(), "test.BadgeReceiver");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addReceiverIfNotPresent(launcher);
        pm.addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));

        // The client id must reach the service and be stored before any payload is pushed.
        assertTrue(PushManager.getInstance().deliverClientId(app, "cid-t2"));
        runPushService();
        assertEquals("cid-t2", DaoPrefs.getInstance().getClientId());

        // logged out: the push leads to the login screen
        SPUtils.getInstance().remove("token");
        // With no token and the app in the background, the push opens LoginActivity carrying
        // extra:ISNOT set to true.
        setBackground(true);
        push(server.url() + "h5/todo.htm", "2");
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("extra:ISNOT", false));

        // in the foreground: a dialog whose confirm button opens the event page
        loginAs("alice", "pw1234");
        // A NextWVActivity is routed to and set up so that an activity is on screen to host the
        // push dialog.
        ARouter.getInstance().build("/app/nextWebView").withString("extra:url", server.url() + "h5/home.htm").navigation();
        Robolectric.buildActivity(NextWVActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        push(server.url() + "h5/todo.htm?id=1", "3");
        // Count "3" in the remark becomes badge 3 on the latest broadcast.
        assertEquals(Integer.valueOf(3), badges().get(badges().size() - 1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Clicking the positive button is what opens the push's eventUrl.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(server.url() + "h5/todo.htm?id=1", openedUrl());

        // in the background: a notification whose tap opens the event page; no count clears the badge
        setBackground(true);
        push(server.url() + "h5/todo.htm?id=2", "");
        // An empty count string is sent as badge 0.
        assertEquals(Integer.valueOf(0), badges().get(badges().size() - 1));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification and checks its title against the payload's title
        // field.
        Notification note = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("报销单", shadowOf(note).getContentTitle().toString());
        note.contentIntent.send();
        assertEquals(server.url() + "h5/todo.htm?id=2", openedUrl());

        // command results are logged
        assertTrue(PushManager.getInstance().deliverCommand(app, new SetTagCmdMessage("app", "cid-t2", "sn1", "20003")));
        runPushService();
        assertTrue(ShadowLog.getLogsForTag("GetuiSdkDemo").stream().anyMatch(l -> l.msg.contains("设置标签失败, 标签重复")));
    }
}
