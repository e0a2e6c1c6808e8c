package com.velbevio.expenseaccount;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.blankj.utilcode.util.SPUtils;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.velbevio.guotou.features.main.presenter.MainPresenter;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.Predicate;

import testsupport.RoboTest;

import static org.robolectric.Shadows.shadowOf;

/** The expense screens' tests: a signed-in user whose home URLs the app stored, screens opened by their routes. */
public abstract class ExpensePageTest extends RoboTest {

    /** Logs alice in and lets the home screen's presenter store the home URLs, as the app does before these screens. */
    protected void signIn() throws Exception {
        loginAs("alice", "pw1234");
        new MainPresenter().getHomeInfo();
        waitFor(() -> !SPUtils.getInstance().getString("join_pack_url").isEmpty());
    }

    /** Opens a route and starts the activity it resolves to. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Postcard route, Class<T> type) throws Exception {
        route.navigation();
        Intent intent = shadowOf(app).getNextStartedActivity();
        Class<T> started = (Class<T>) Class.forName(intent.getComponent().getClassName()).asSubclass(type);
        return Robolectric.buildActivity(started, intent).setup().get();
    }

    /** The page answers the app's last call of a page handler. */
    protected static void pageAnswers(BridgeWebView web, String handler, String answer) throws Exception {
        List<String> sent = pageGot(web);
        for (int i = sent.size() - 1; i >= 0; i--) {
            JSONObject m = new JSONObject(sent.get(i));
            if (handler.equals(m.optString("handlerName"))) {
                JSONObject r = new JSONObject().put("responseId", m.getString("callbackId")).put("responseData", answer);
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BridgeWebView.MESSAGE_URL + Uri.encode(r.toString()));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("the app did not call " + handler);
    }

    /** The app's answer to the page's call of a handler (sent through pageSends), or null. */
    protected static JSONObject answerTo(BridgeWebView web, String handler) throws Exception {
        for (String s : pageGot(web)) {
            JSONObject m = new JSONObject(s);
            if (("cb_" + handler).equals(m.optString("responseId"))) return new JSONObject(m.getString("responseData"));
        }
        return null;
    }

    /** The data of the app's last call of a page handler, or null. */
    protected static String callOf(BridgeWebView web, String handler) throws Exception {
        String data = null;
        for (String s : pageGot(web)) {
            JSONObject m = new JSONObject(s);
            if (handler.equals(m.optString("handlerName"))) data = m.getString("data");
        }
        return data;
    }

    /** Clicks the button with this text in the latest dialog. */
    protected static void tapInDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        find(d.getWindow().getDecorView(), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View find(View v, Predicate<View> match) {
        if (match.test(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static String json(String text) {
        return text.replace('\'', '"');
    }
}
