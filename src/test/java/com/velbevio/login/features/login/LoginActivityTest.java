/*
 * Runs LoginActivity against the test server. Tests type into fields, tap through the throttled
 * confirm button and dialogs with the LoginTestBase helpers, then check toasts, the started
 * WebViewActivity, the server's session and what is saved in SPUtils and DaoPrefs. They cover
 * field checks, the password toggle, wrong and right passwords, a failure after the bind and
 * change-password prompts, forced and optional update dialogs, and switching the base URL by
 * double-tapping the logo. The offered version is put back in a finally block, so later tests see
 * version 1.
 */
package com.velbevio.login.features.login;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.velbevio.guotou.features.webview.WebViewActivity;
import com.velbevio.login.R;
import com.velbevio.login.features.other.SplashActivity;
import com.velbevio.weinicaishuicommonbusiness.common.db.DaoPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in on LoginActivity and switching environments (its code-108 prompt is in RegisterActivityTest). */
public class LoginActivityTest extends LoginTestBase {

    @Test
    public void logsInAfterRefusingEmptyFieldsAndAWrongPassword() throws Exception {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = screen.getWindow().getDecorView();
        View confirm = root.findViewById(R.id.btn_confirm);
        EditText password = root.findViewById(R.id.et_password);

        // The fields are checked in order: an empty username is refused first, then an empty
        // password, each with its own toast.
        tapThrottled(confirm);
        assertEquals("请输入手机号/用户名！", lastToast());
        type(root, R.id.et_username, "alice");
        tapThrottled(confirm);
        assertEquals("请输入密码！", lastToast());

        type(root, R.id.et_password, "wrong1");
        // The eye toggle switches the field between plain text and the password variation, and two
        // taps bring back the starting type.
        tap(root, R.id.layou_see);
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        tap(root, R.id.layou_see);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        tapThrottled(confirm);
        // A wrong password goes to the server, and the error comes back later as a toast, so it is
        // polled.
        waitFor(() -> "用户名或密码错误".equals(lastToast()));

        type(root, R.id.et_password, "pw1234");
        tapThrottled(confirm);
        // Success shows as WebViewActivity being started; the saved token must then map to this
        // user on the server.
        started(WebViewActivity.class);
        assertEquals("alice", server.userOfToken(SPUtils.getInstance().getString("token")));
        // The LOOK preferences hold the site name, three image URLs built from the site id under
        // files, and the account name.
        assertEquals("站点一", SPUtils.getInstance("LOOK").getString("siteName"));
        String siteFiles = server.url() + "files/" + SPUtils.getInstance("LOOK").getString("siteID");
        assertEquals(Arrays.asList(siteFiles + "-bg", siteFiles + "-logo", siteFiles + "-login"), Arrays.asList(SPUtils.getInstance("LOOK").getString("loginBgFileUrl"),
                SPUtils.getInstance("LOOK").getString("loginLogoFileUrl"), SPUtils.getInstance("LOOK").getString("appLoginImgUrl")));
        assertEquals("alice", SPUtils.getInstance("LOOK").getString("account"));
        assertEquals("alice", DaoPrefs.getInstance().getLoginName());
        assertEquals("U1", DaoPrefs.getInstance().getUser().id);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loginAfterTheBindAndPasswordPromptsShowsItsFailure() throws Exception {
        // A user added with an empty phone gets the bind-phone prompt and then the change-password
        // prompt once the password is accepted.
        server.addUser("vera", "pw7777v", "", "站点一");
        View root = Robolectric.buildActivity(LoginActivity.class).setup().get().getWindow().getDecorView();
        type(root, R.id.et_username, "vera");
        type(root, R.id.et_password, "pw7777v");
        tapThrottled(root.findViewById(R.id.btn_confirm));
        press(alert("是否绑定手机号？"), DialogInterface.BUTTON_NEGATIVE);
        // The base URL points at an unreachable host between the two prompts, so what follows the
        // second prompt fails with the network toast.
        SPUtils.getInstance().put("baseUrl", unreachableUrl());
        press(alert("是否修改密码？"), DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> "网络连接失败，请检查网络".equals(lastToast()));
    }

    @Test
    public void newerVersionIsOfferedBeforeLoggingInAndAForcedOneCannotBeSkipped() throws Exception {
        View root = Robolectric.buildActivity(LoginActivity.class).setup().get().getWindow().getDecorView();
        type(root, R.id.et_username, "alice");
        type(root, R.id.et_password, "pw1234");
        // With setVersion(2, 2, ...) the update dialog hides its negative button, so it cannot be
        // skipped.
        server.setVersion(2, 2, "必须更新");
        try {
            tapThrottled(root.findViewById(R.id.btn_confirm));
            AlertDialog forced = supportAlert();
            assertEquals("必须更新", message(forced));
            assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
            forced.dismiss();

            // With setVersion(2, 1, ...) the offer can be declined, and declining lets the login
            // go on to WebViewActivity.
            server.setVersion(2, 1, "可选更新");
            tapThrottled(root.findViewById(R.id.btn_confirm));
            AlertDialog offer = supportAlert();
            assertEquals("可选更新", message(offer));
            offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            started(WebViewActivity.class);
        } finally {
            server.setVersion(1, 1, "");
        }
    }

    @Test
    public void logoDoubleTapSwitchesToAnEnvironmentOfTheStartConfigAndItsLetterShows() {
        String test = "http://test.service-one.example/";
        server.addEnvironment("测试", test);
        // Storage permissions are granted before SplashActivity runs, and the login screen is then
        // built from the intent the splash started.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup();
        View root = login.get().getWindow().getDecorView();
        TextView letter = root.findViewById(R.id.tv_version_type);
        // Before any switch the environment letter reads l.
        assertEquals("l", letter.getText().toString());
        tap(root, R.id.imgv_logo);
        tap(root, R.id.imgv_logo);
        // The chooser dialog's content holds the radio buttons, and the one labelled with the
        // added environment's name is clicked.
        ViewGroup items = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        for (View item : items.getTouchables()) {
            if (item instanceof RadioButton && "测试".contentEquals(((RadioButton) item).getText())) item.performClick();
        }
        assertEquals(test, SPUtils.getInstance().getString("baseUrl"));
        assertEquals("切换为测试环境", lastToast());
        // After a pause and resume the letter shows t for the chosen environment.
        login.pause().resume();
        assertEquals("t", letter.getText().toString());
    }
}
