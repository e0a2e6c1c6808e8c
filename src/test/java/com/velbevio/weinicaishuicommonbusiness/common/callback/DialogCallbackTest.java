/*
 * Meets DialogCallback's error branches through real screens. A phone check on RegisterActivity
 * fails for an unreachable baseUrl and then returns a server message, each shown as a toast.
 * SettingActivity opened with a token the server rejects shows the expired-login dialog, whose
 * confirm button logs out and opens login.
 */
package com.velbevio.weinicaishuicommonbusiness.common.callback;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.velbevio.login.R;
import com.velbevio.login.features.login.LoginActivity;
import com.velbevio.login.features.login.LoginTestBase;
import com.velbevio.login.features.other.RegisterActivity;
import com.velbevio.login.features.other.SettingActivity;
import com.velbevio.weinicaishuicommonbusiness.common.db.DaoPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The error branches of DialogCallback as the screens meet them: no network, a server message, an expired login (800). */
public class DialogCallbackTest extends LoginTestBase {

    /**
     * RegisterActivity is built with unionId and userName extras, then the phone is typed and
     * btn_net tapped, which sends the check.
     */
    private void checkMobile(String phone) {
        Intent intent = new Intent(app, RegisterActivity.class).putExtra("unionId", "any").putExtra("userName", "alice");
        View root = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get().getWindow().getDecorView();
        type(root, R.id.ed_phone, phone);
        tap(root, R.id.btn_net);
    }

    @Test
    public void noNetworkAndServerMessagesAreToasted() throws Exception {
        SPUtils.getInstance().put("baseUrl", unreachableUrl());
        checkMobile("13900000051");
        waitFor(() -> "网络连接不可用，请稍后重试".equals(lastToast()));

        // With baseUrl back on the test server, the next number is one the server reports as bound
        // to another account, and the server's message is what must be toasted.
        SPUtils.getInstance().put("baseUrl", server.url());
        checkMobile("13800000001");
        waitFor(() -> "该手机号已绑定其他账号".equals(lastToast()));
    }

    @Test
    public void expiredLoginAsksToLogInAgainAndLogsOut() {
        SPUtils.getInstance().put("token", "expired");
        DaoPrefs.getInstance().setUserInfo("{\"id\":\"U1\"}");
        Robolectric.buildActivity(SettingActivity.class).setup();

        AlertDialog expired = supportAlert();
        assertEquals("登陆已失效,请重新登陆", message(expired));
        // Confirming the dialog must start login, empty the token and drop the stored user.
        expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(LoginActivity.class);
        assertEquals("", SPUtils.getInstance().getString("token"));
        assertNull(DaoPrefs.getInstance().getUser());
    }
}
