/*
 * Walks the forgotten-password path from the login screen. ForgetPasswordActivity takes a phone
 * and moves to a second step showing the user's site and a captcha. It checks the captcha and the
 * SMS code, then starts SetPasswordActivity, which applies the password rule and sets the new
 * password before logging in. A user with two sites must first pick one through
 * SelectSiteActivity, whose result brings back the site and its union id. The last test calls the
 * static isPwd directly with accepted and rejected samples.
 */
package com.velbevio.login.features.other;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.velbevio.guotou.features.webview.WebViewActivity;
import com.velbevio.login.R;
import com.velbevio.login.features.login.LoginActivity;
import com.velbevio.login.features.login.LoginTestBase;
import com.velbevio.weinicaishuicommonbusiness.common.bean.SiteBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Resetting a forgotten password from the login screen, and the password rule. */
public class SetPasswordActivityTest extends LoginTestBase {

    @Test
    public void resetPasswordThenLoginScreenLogsInWithIt() throws Exception {
        String phone = "13900000021";
        server.addUser("rosa", "old111a", phone, "站点一");
        View login = Robolectric.buildActivity(LoginActivity.class).setup().get().getWindow().getDecorView();
        type(login, R.id.et_username, "rosa");
        tap(login, R.id.tv_forget_passord);

        Activity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, started(ForgetPasswordActivity.class)).setup().get();
        View root = forget.getWindow().getDecorView();
        type(root, R.id.phone_et, phone);
        tap(root, R.id.next_btn);
        // Next moves to step two once the server has issued a captcha for that phone.
        waitFor(() -> server.captchaCode(phone) != null && root.findViewById(R.id.step_two_layout).getVisibility() == View.VISIBLE);
        assertEquals("站点一", ((TextView) root.findViewById(R.id.tv_site)).getText().toString());

        ImageView captcha = root.findViewById(R.id.iv_image_code);
        waitFor(() -> captcha.getDrawable() != null);
        Drawable first = captcha.getDrawable();
        type(root, R.id.et_image_code, "x");
        tap(root, R.id.verification_code_btn);
        // A wrong captcha is refused with a toast, and a new captcha image replaces the old one;
        // this is checked by drawable identity.
        waitFor(() -> "图形验证码错误".equals(lastToast()) && captcha.getDrawable() != first);

        type(root, R.id.et_image_code, server.captchaCode(phone));
        tap(root, R.id.verification_code_btn);
        waitFor(() -> ((TextView) root.findViewById(R.id.verification_code_btn)).getText().toString().endsWith("秒"));
        // Picks a code that cannot match the last SMS code: 000000, or 111111 if 000000 is the
        // code that was sent.
        type(root, R.id.msg_code_et, "000000".equals(server.lastSmsCode()) ? "111111" : "000000");
        tap(root, R.id.next_btn);
        waitFor(() -> "短信验证码错误".equals(lastToast()));
        type(root, R.id.msg_code_et, server.lastSmsCode());
        tap(root, R.id.next_btn);

        // Once the SMS code is accepted, SetPasswordActivity receives the phone as its mobile
        // extra.
        Intent next = started(SetPasswordActivity.class);
        assertEquals(phone, next.getStringExtra("mobile"));
        View set = Robolectric.buildActivity(SetPasswordActivity.class, next).setup().get().getWindow().getDecorView();
        // abcdef has letters only, one kind, so the rule rejects it and the server keeps the old
        // password.
        type(set, R.id.pwd_et, "abcdef");
        type(set, R.id.confirm_pwd_et, "abcdef");
        tap(set, R.id.confirm_btn);
        assertEquals("数字、字母、符号6-20位,必须包含其中至少两种", lastToast());
        assertEquals("old111a", server.passwordOf("rosa"));

        type(set, R.id.pwd_et, "new222b");
        type(set, R.id.confirm_pwd_et, "new222b");
        tap(set, R.id.confirm_btn);
        // A valid password reaches the server, the forgot screen finishes, and the login with the
        // new password ends at WebViewActivity.
        waitFor(() -> "new222b".equals(server.passwordOf("rosa")));
        waitFor(forget::isFinishing);
        started(WebViewActivity.class);
        assertEquals("rosa", server.userOfToken(SPUtils.getInstance().getString("token")));
    }

    @Test
    public void userWithSeveralSitesPicksOneBeforeTheSmsCode() throws Exception {
        String phone = "13900000022";
        // With two sites, step two has no site chosen until the user picks one.
        server.addUser("yan", "old111a", phone, "甲站", "乙站");
        Activity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        View root = forget.getWindow().getDecorView();
        type(root, R.id.phone_et, phone);
        tap(root, R.id.next_btn);
        waitFor(() -> server.captchaCode(phone) != null && root.findViewById(R.id.step_two_layout).getVisibility() == View.VISIBLE);
        type(root, R.id.et_image_code, server.captchaCode(phone));
        tap(root, R.id.verification_code_btn);
        // Asking for the SMS code before a site is picked is refused with a toast.
        assertEquals("请选择站点", lastToast());

        tap(root, R.id.tv_site);
        ShadowActivity.IntentForResult pick = shadowOf(forget).getNextStartedActivityForResult();
        // Site picking is started for a result, with request code 14.
        assertEquals(14, pick.requestCode);
        Activity select = Robolectric.buildActivity(SelectSiteActivity.class, pick.intent).setup().get();
        ListView list = select.findViewById(R.id.lv_site);
        assertEquals(2, list.getCount());
        // Position 1 picks the second site; the picker finishes, and its result code and intent
        // are handed back to the forgot screen through receiveResult.
        list.performItemClick(null, 1, 1);
        assertTrue(select.isFinishing());
        shadowOf(forget).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("乙站", ((TextView) root.findViewById(R.id.tv_site)).getText().toString());

        tap(root, R.id.verification_code_btn);
        waitFor(() -> ((TextView) root.findViewById(R.id.verification_code_btn)).getText().toString().endsWith("秒"));
        type(root, R.id.msg_code_et, server.lastSmsCode());
        tap(root, R.id.next_btn);
        // The union id sent on to SetPasswordActivity must match the site at index 1 of the list
        // that was given to the picker.
        SiteBean picked = pick.intent.<SiteBean>getParcelableArrayListExtra("extra:sites").get(1);
        assertEquals(picked.unionId, started(SetPasswordActivity.class).getStringExtra("unionId"));
    }

    @Test
    public void passwordRuleWantsTwoKindsInSixToTwentyCharacters() {
        // Accepted samples: pairs of kinds at six characters, and letters with digits at exactly
        // twenty characters.
        for (String good : new String[]{"abc123", "abc!@#", "123!@#", "a1" + "xxxxxxxxxxxxxxxxxx"}) {
            assertTrue(good, SetPasswordActivity.isPwd(good));
        }
        // Rejected samples: a single kind, five characters, twenty-one characters, empty, and
        // null, which must give false rather than throw.
        for (String bad : new String[]{"abcdef", "123456", "!@#$%^", "ab12c", "a1" + "xxxxxxxxxxxxxxxxxxx", "", null}) {
            assertFalse(String.valueOf(bad), SetPasswordActivity.isPwd(bad));
        }
    }
}
