/*
 * Runs the second registration step, where a phone number is bound to an account. The phone,
 * unionId and userName extras from the previous screen go into three requests, made in order:
 * fetch an image captcha, send an SMS code once the captcha is typed, then submit the SMS code.
 * msgId carries the result of the send request into the submit request. A Handler-driven runnable
 * counts down before another SMS can be requested. Every close posts a RegistEven whose isActive
 * is 1 only after a successful submit, so listeners can tell a completed binding from a plain
 * exit.
 */
package com.velbevio.login.features.other;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.velbevio.login.R;
import com.velbevio.weinicaishuicommonbusiness.common.api.VelbevioAPI;
import com.velbevio.weinicaishuicommonbusiness.common.base.BaseActivity;
import com.velbevio.weinicaishuicommonbusiness.common.callback.DialogCallback;
import com.velbevio.weinicaishuicommonbusiness.common.callback.LzyResponse;
import com.velbevio.weinicaishuicommonbusiness.common.even.BindingPhoneEven;
import com.velbevio.weinicaishuicommonbusiness.common.even.RegistEven;
import com.velbevio.weinicaishuicommonbusiness.common.utils.Base64Util;

import org.greenrobot.eventbus.EventBus;

public class RegistGetPhoneCodeActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_phone_code, et_image_code;
    private Button btn_send_code, btn_regist;
    private ImageView imgv_code;
    /**
     * Seconds left before another SMS may be requested. It starts at 60, the runnable lowers it by
     * one each second, and initVcode puts it back to 60.
     */
    private int expired_time = 60;
    private Handler mHandler = new Handler();
    private String phone, mUrl;
    /**
     * Holds the info value from a successful send request and is passed back as msgId on submit.
     * It stays null until a send succeeds.
     */
    public String msgId;
    private String unionId, userName, session;
    /**
     * Stays 0 unless the submit request succeeds, and finish() copies it into the RegistEven it
     * posts.
     */
    private int isActive;
    /**
     * Allows one automatic captcha reload after a failed request. A success clears it, so a later
     * failure gets its own retry.
     */
    private boolean vcodeRetried;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_regist_getphonecode;
    }

    @Override
    protected void init(Bundle savedInstanceState, View view) {
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        imgv_code = findViewById(R.id.imgv_code);
        et_phone_code = findViewById(R.id.et_phone_code);
        et_image_code = findViewById(R.id.et_image_code);
        btn_send_code = findViewById(R.id.btn_send_code);
        btn_regist = findViewById(R.id.btn_regist);
        // Starts disabled. chackInfo enables it only while both the image-code and SMS-code fields
        // hold text.
        btn_regist.setEnabled(false);
        phone = getIntent().getStringExtra("PHONE");
        unionId = getIntent().getStringExtra("unionId");
        userName = getIntent().getStringExtra("userName");
        // Both watchers rerun chackInfo on every edit, so the register button follows the current
        // contents of the two fields.
        et_image_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                chackInfo();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_phone_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                chackInfo();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        findViewById(R.id.tv_sub).setOnClickListener(this);
        findViewById(R.id.layou_image_code).setOnClickListener(this);
        findViewById(R.id.btn_send_code).setOnClickListener(this);
        findViewById(R.id.btn_regist).setOnClickListener(this);
        findViewById(R.id.tv_agree).setOnClickListener(this);
        // Loads the first captcha as soon as the screen opens. Later captchas load only on a tap
        // on the image area or on the automatic retry.
        getImageVcode();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_sub) {
            finish();
        } else if (id == R.id.layou_image_code) {
            getImageVcode();
        } else if (id == R.id.btn_send_code) {
            sendCode();
        } else if (id == R.id.btn_regist) {
            validateRegistInfo();
        } else if (id == R.id.tv_agree) {
            Intent intent = new Intent(this, WebviewTitleActvity.class);
            mUrl = "http://app.example/weixin/appRh/user/register/registerAgreement.htm?siteId=16842960";
            intent.putExtra("extra:hide_title", false);
            intent.putExtra("extra:url", mUrl);
            startActivity(intent);
        }
    }

    /**
     * Requests a captcha image for the phone number. On success the body's info string is treated
     * as Base64 and decoded by Base64Util into the bitmap that is shown.
     */
    private void getImageVcode() {
        HttpParams params = new HttpParams();
        params.put("mobile", phone);
        VelbevioAPI.vcode(this, params, new DialogCallback<LzyResponse<Object>>() {
            @Override
            public void onSuccess(Response<LzyResponse<Object>> response) {
                vcodeRetried = false;
                Bitmap bitmap = Base64Util.stringtoBitmap(response.body().info.toString());
                imgv_code.setImageBitmap(bitmap);
            }

            @Override
            public void onError(Response<LzyResponse<Object>> response) {
                super.onError(response);
                // One retry after a failure; a second failure waits for a tap on the code.
                if (!vcodeRetried) {
                    vcodeRetried = true;
                    getImageVcode();
                }
            }

        });
    }

    private void sendCode() {
        // The typed captcha is sent with the request for the server to check, so an empty field is
        // stopped here with a toast.
        if (et_image_code.length() < 1) {
            showToast("请输入图形验证码");
            return;
        }
        HttpParams params = new HttpParams();
        params.put("mobile", phone);
        params.put("vcode", et_image_code.getText().toString());
        params.put("unionId", unionId);
        // On success the msgId is saved, the button stops taking clicks and shows 60 seconds, and
        // the first tick is scheduled one second later.
        VelbevioAPI.sendPhoneCode(this, params, new DialogCallback<LzyResponse<Object>>(this) {

            @Override
            public void onSuccess(Response<LzyResponse<Object>> response) {
                msgId = response.body().info.toString();
                btn_send_code.setClickable(false);
                btn_send_code.setText(expired_time + "秒");
                mHandler.postDelayed(runnable, 1000);
            }
        });
    }

    private void validateRegistInfo() {
        // The register button is enabled only when both fields are filled, but this check still
        // stops an empty SMS code from being submitted.
        if (et_phone_code.getText().toString().length() < 1) {
            showToast("请输入短信验证码");
            return;
        }
        HttpParams params = new HttpParams();
        // msgId ties the typed authCode to the SMS the server sent. A submit made before any send
        // succeeded carries a null msgId.
        params.put("msgId", msgId);
        params.put("authCode", et_phone_code.getText().toString());
        params.put("mobilePhoneNo", phone);
        params.put("account",userName);
        params.put("unionId", unionId);
        VelbevioAPI.addUserSystemRelInfo(this, params, new DialogCallback<LzyResponse<Object>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Object>> response) {
                // Must be set before finish(), because the overridden finish() reads isActive when
                // it builds the RegistEven.
                isActive = 1;
                EventBus.getDefault().post(new BindingPhoneEven());
                finish();

            }
        });
    }

    /**
     * Each tick lowers the count first and then shows it. For example, the label reads 60 after a
     * send, 59 after the first tick, and 0 after the sixtieth tick, when initVcode takes over and
     * no further tick is posted.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            expired_time--;
            btn_send_code.setText(expired_time + "秒");
            if (expired_time == 0) {
                initVcode();
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    // 初始化验证码
    private void initVcode() {
        // Resetting here gives the next successful send a full 60-second countdown.
        expired_time = 60;
        btn_send_code.setClickable(true);
        btn_send_code.setText("发送验证码");
    }


    /**
     * Switches the register button between the selected and plain backgrounds, and enables it only
     * while both code fields are non-empty.
     */
    private void chackInfo() {
        Resources resources = getResources();
        if (et_phone_code.getText().toString().length() > 0 && et_image_code.getText().toString().length() > 0) {
            Drawable back_right = resources.getDrawable(R.drawable.regist_btn_select_bg);
            btn_regist.setBackgroundDrawable(back_right);
            btn_regist.setEnabled(true);

        } else {
            Drawable back_right = resources.getDrawable(R.drawable.regist_btn_bg);
            btn_regist.setBackgroundDrawable(back_right);
            btn_regist.setEnabled(false);
        }

    }

    @Override
    public void finish() {
        super.finish();
        RegistEven registEven = new RegistEven();
        registEven.isActive = isActive;
        EventBus.getDefault().post(registEven);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending callbacks stops the countdown from touching the button after the screen
        // is destroyed.
        mHandler.removeCallbacks(runnable);
    }
}
