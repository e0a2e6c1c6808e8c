/*
 * Runs the final password-reset step for the mobile number and unionId received in the intent. The
 * confirm button is enabled only while both password fields hold text, updated through RxTextView
 * change streams. A click checks, in order, that the first field is non-empty, that it meets the
 * strength pattern, that the second field is non-empty, and that the two match. The password is
 * then AES-encrypted and sent to resetPassword. On success a PassWordEven carrying the plain
 * password is posted and the screen closes. isPwd and isMatch are static helpers that hold the
 * strength rule.
 */
package com.velbevio.login.features.other;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.velbevio.login.R;
import com.velbevio.weinicaishuicommonbusiness.common.api.VelbevioAPI;
import com.velbevio.weinicaishuicommonbusiness.common.base.BaseActivity;
import com.velbevio.weinicaishuicommonbusiness.common.callback.DialogCallback;
import com.velbevio.weinicaishuicommonbusiness.common.callback.LzyResponse;
import com.velbevio.weinicaishuicommonbusiness.common.even.PassWordEven;
import com.velbevio.weinicaishuicommonbusiness.common.utils.AESCipher;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.greenrobot.eventbus.EventBus;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener{
    private String mobile, unionId;
    private EditText pwdEt, confirmPwdEt;
    private Button confirm_btn;
    private int type;
    private String id;
    private String domainName, loginBgFileld, name, appType;

    @Override
    protected int getLayoutId() {
        return R.layout.actvity_set_password;
    }

    @Override
    protected void init(Bundle savedInstanceState, View view) {
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        mobile = getIntent().getStringExtra("mobile");
        unionId = getIntent().getStringExtra("unionId");
        type = getIntent().getIntExtra("TYPE",0);
        loginBgFileld = getIntent().getStringExtra("loginBgFileld");
        id = getIntent().getStringExtra("id");
        domainName = getIntent().getStringExtra("domainName");
        name = getIntent().getStringExtra("name");
        appType = getIntent().getStringExtra("name");
        pwdEt = findViewById(R.id.pwd_et);
        confirmPwdEt = findViewById(R.id.confirm_pwd_et);
        // skipInitialValue stops the subscription from calling chackInfo at once, which matters
        // because confirm_btn is not assigned until a few lines later.
        RxTextView.textChangeEvents(pwdEt)
                .skipInitialValue()
                .doOnNext(textViewTextChangeEvent -> chackInfo())
                .subscribe();

        RxTextView.textChangeEvents(confirmPwdEt)
                .skipInitialValue()
                .doOnNext(textViewTextChangeEvent -> chackInfo())
                .subscribe();

        findViewById(R.id.confirm_btn).setOnClickListener(this);

        confirm_btn = findViewById(R.id.confirm_btn);
        confirm_btn.setEnabled(false);
        confirm_btn.setOnClickListener(this);
        // Sets the initial button state once confirm_btn exists, since the change streams skip the
        // starting text.
        chackInfo();
    }

    private void chackInfo() {
        Resources resources = getResources();
        if (pwdEt.getText().toString().length() > 0 && confirmPwdEt.getText().toString().length() > 0) {
            Drawable back_right = resources.getDrawable(R.drawable.regist_btn_select_bg);
            confirm_btn.setBackgroundDrawable(back_right);
            confirm_btn.setEnabled(true);

        } else {
            Drawable back_right = resources.getDrawable(R.drawable.regist_btn_bg);
            confirm_btn.setBackgroundDrawable(back_right);
            confirm_btn.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_btn) {

            // Both values are trimmed, so leading and trailing spaces are dropped before
            // validation, comparison and sending.
            String pwd = pwdEt.getText().toString().trim();
            String confirmPwd = confirmPwdEt.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                showToast("请输入密码");
                return;
            }
            // Strength is checked before the confirmation field is read, so a weak password is
            // reported even when the second field is empty.
            if (!isPwd(pwd)) {
                showToast("数字、字母、符号6-20位,必须包含其中至少两种");
                return;
            }
            if (TextUtils.isEmpty(confirmPwd)) {
                showToast("请再次输入密码");
                return;
            }

            if (!pwd.equals(confirmPwd)) {
                showToast("两次输入的密码不一致");
                return;
            }
            HttpParams params = new HttpParams();
            params.put("mobile", mobile);
            params.put("unionId", unionId);
            try {
                // The password is encrypted before it goes into the request, under the newPassword
                // parameter.
                params.put("newPassword", AESCipher.encryptAES(pwd, "AES_KEY_16_BYTES"));
            } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | UnsupportedEncodingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
                e.printStackTrace();
            }
            VelbevioAPI.resetPassword(this, params, new DialogCallback<LzyResponse<Object>>(this) {
                @Override
                public void onSuccess(Response<LzyResponse<Object>> response) {
                    PassWordEven passWordEven = new PassWordEven();
                    // The event carries the trimmed plain-text password, not the encrypted form
                    // that was sent.
                    passWordEven.password = pwd;
                    EventBus.getDefault().post(passWordEven);
                    showToast("修改成功");
                    finish();
                }
            });
        }

    }


    /**
     * 密码正则6-20
     */
    public static boolean isPwd(String str) {
        // Each lookahead needs one character from its class: letter or digit, letter or symbol,
        // and digit or symbol. Any two kinds together satisfy all three, and the length must be 6
        // to 20 characters. For example, abc123 passes, abcdef fails the third check, 123456 fails
        // the second and !!!!!! fails the first. Underscore counts as a word character, so it
        // belongs to none of the classes.
        String reg = "^(?=.*[a-zA-Z0-9].*)(?=.*[a-zA-Z\\W].*)(?=.*[0-9\\W].*).{6,20}$";
        return isMatch(reg, str);
    }


    /**
     * @param regex 正则表达式字符串
     * @param input 要匹配的字符串
     * @return 如果input 符合 regex的正则表达式格式,返回true, 否则返回 false;
     */
    public static boolean isMatch(String regex, CharSequence input) {
        // Null or empty input returns false before any pattern is compiled.
        if (input == null || input.length() <= 0)
            return false;
        // The pattern is compiled again on every call.
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(input);
        return m.matches();
    }
}
