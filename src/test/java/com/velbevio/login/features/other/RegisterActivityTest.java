/*
 * Binds a phone to a user who has none, through RegisterActivity's phone entry and the code screen
 * it starts. It does this once from the settings bind row and once from the login prompt.
 * codeScreen builds the started code screen and waits for its captcha. bind fills in the server's
 * captcha, asks for the SMS code, waits for the countdown and binds. A third test points the base
 * URL at an unreachable host and counts the toasts shown when the captcha cannot be fetched.
 */
package com.velbevio.login.features.other;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.velbevio.guotou.features.webview.WebViewActivity;
import com.velbevio.login.R;
import com.velbevio.login.features.login.LoginActivity;
import com.velbevio.login.features.login.LoginTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Binding a phone from the settings' bind row or the login prompt (code 108), through RegisterActivity and RegistGetPhoneCodeActivity. */
public class RegisterActivityTest extends LoginTestBase {

    @Test
    public void bindsPhoneAndSettingsHideTheBindRow() throws Exception {
        String phone = "13900000031";
        server.addUser("tomas", "pw3333t", "", "站点一");
        // signIn declines both prompts for this phone-less user, so the settings screen runs with
        // a session.
        signIn("tomas", "pw3333t");
        View settings = Robolectric.buildActivity(SettingActivity.class).setup().get().getWindow().getDecorView();
        View bindRow = settings.findViewById(R.id.binding_phone_layout);
        // The bind row becomes visible asynchronously, so it is polled before the tap.
        waitFor(() -> bindRow.getVisibility() == View.VISIBLE);
        bindRow.performClick();

        Intent toRegister = started(RegisterActivity.class);
        // The settings screen passes the login name on to RegisterActivity.
        assertEquals("tomas", toRegister.getStringExtra("userName"));
        Activity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        View root = register.getWindow().getDecorView();
        type(root, R.id.ed_phone, phone);
        tap(root, R.id.btn_net);

        View code = codeScreen();
        tap(code, R.id.tv_agree);
        assertNotNull(started(WebviewTitleActvity.class).getStringExtra("extra:url"));

        // A wrong captcha is refused with a toast, and the same code screen is then used for the
        // real bind.
        type(code, R.id.et_image_code, "x");
        tap(code, R.id.btn_send_code);
        waitFor(() -> "图形验证码错误".equals(lastToast()));
        bind(code, phone);

        waitFor(() -> phone.equals(server.mobileOf("tomas")));
        // Binding must reach the server and hide the settings row, and the register screen must
        // finish.
        waitFor(() -> bindRow.getVisibility() == View.GONE);
        assertTrue(register.isFinishing());
    }

    @Test
    public void loginPromptBindsPhoneThenLogsIn() throws Exception {
        String phone = "13900000032";
        server.addUser("ulla", "pw3434u", "", "站点一");
        View login = Robolectric.buildActivity(LoginActivity.class).setup().get().getWindow().getDecorView();
        type(login, R.id.et_username, "ulla");
        type(login, R.id.et_password, "pw3434u");
        tapThrottled(login.findViewById(R.id.btn_confirm));
        // Accepting the bind prompt starts RegisterActivity.
        press(alert("是否绑定手机号？"), DialogInterface.BUTTON_POSITIVE);
        View register = Robolectric.buildActivity(RegisterActivity.class, started(RegisterActivity.class)).setup().get().getWindow().getDecorView();
        type(register, R.id.ed_phone, phone);
        tap(register, R.id.btn_net);
        // Leaving the code screen through tv_sub without binding makes the bind prompt show again,
        // and accepting it starts a fresh RegisterActivity carrying the user name.
        tap(codeScreen(), R.id.tv_sub);

        press(alert("是否绑定手机号？"), DialogInterface.BUTTON_POSITIVE);
        Intent again = started(RegisterActivity.class);
        assertEquals("ulla", again.getStringExtra("userName"));
        register = Robolectric.buildActivity(RegisterActivity.class, again).setup().get().getWindow().getDecorView();
        type(register, R.id.ed_phone, phone);
        tap(register, R.id.btn_net);
        bind(codeScreen(), phone);
        waitFor(() -> phone.equals(server.mobileOf("ulla")));

        // After binding, the change-password prompt follows, and declining it completes the login
        // with this user's token.
        press(alert("是否修改密码？"), DialogInterface.BUTTON_NEGATIVE);
        started(WebViewActivity.class);
        assertEquals("ulla", server.userOfToken(SPUtils.getInstance().getString("token")));
    }

    @Test
    public void captchaThatCannotBeFetchedIsAskedForOnceMore() throws Exception {
        SPUtils.getInstance().put("baseUrl", unreachableUrl());
        Robolectric.buildActivity(RegistGetPhoneCodeActivity.class, new Intent(app, RegistGetPhoneCodeActivity.class).putExtra("PHONE", "13900000033")).setup();
        // Waiting at least 500 ms past the second toast gives a third one time to appear, so the
        // exact count of two shows the captcha is asked for once more and no further.
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled && ShadowToast.shownToastCount() >= 2);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /** The code screen that RegisterActivity opened, once its captcha shows. */
    private View codeScreen() {
        View code = Robolectric.buildActivity(RegistGetPhoneCodeActivity.class, started(RegistGetPhoneCodeActivity.class))
                .setup().get().getWindow().getDecorView();
        // The captcha loads asynchronously; the screen is returned only once its image is set.
        waitFor(() -> ((ImageView) code.findViewById(R.id.imgv_code)).getDrawable() != null);
        return code;
    }

    /** Types the captcha, asks for the SMS code, types it and binds. */
    private void bind(View code, String phone) {
        type(code, R.id.et_image_code, server.captchaCode(phone));
        tap(code, R.id.btn_send_code);
        // The send button's label ends with the seconds character once the countdown starts, and
        // that marks the SMS code as sent.
        waitFor(() -> ((TextView) code.findViewById(R.id.btn_send_code)).getText().toString().endsWith("秒"));
        type(code, R.id.et_phone_code, server.lastSmsCode());
        tap(code, R.id.btn_regist);
    }
}
