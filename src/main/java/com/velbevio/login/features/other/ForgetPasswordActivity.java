/*
 * Runs a two-step password reset form. Step one takes an 11-character phone number and asks the
 * server which sites the account belongs to; a non-empty site list switches the view to step two
 * and loads an image captcha. Step two needs a chosen site, the image code to request an SMS code,
 * and the SMS code itself. Once the server validates them, SetPasswordActivity opens with the
 * phone, site id and message id. The type and step fields track which step is shown, expired_time
 * drives a one-second Handler countdown on the SMS button, and EventBus events close the screen.
 */
package com.velbevio.login.features.other;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ObjectUtils;
import com.cydavio.library.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.velbevio.login.R;
import com.velbevio.weinicaishuicommonbusiness.common.api.VelbevioAPI;
import com.velbevio.weinicaishuicommonbusiness.common.base.BaseActivity;
import com.velbevio.weinicaishuicommonbusiness.common.bean.SiteBean;
import com.velbevio.weinicaishuicommonbusiness.common.callback.DialogCallback;
import com.velbevio.weinicaishuicommonbusiness.common.callback.LzyResponse;
import com.velbevio.weinicaishuicommonbusiness.common.even.PassWordEven;
import com.velbevio.weinicaishuicommonbusiness.common.even.RegistEven;
import com.velbevio.weinicaishuicommonbusiness.common.utils.Base64Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private Button nextBtn;
    private TextView tvSite;
    private Toolbar commonToolbar;
    private RelativeLayout layoutBack;
    private RelativeLayout layouImageCode;
    private TextView tvImageCode;
    private ImageView ivImageCode;
    private EditText phoneEt;
    private EditText etImageCode;
    private EditText msgCodeEt;
    private RelativeLayout layouPhoneCode;
    private TextView tvPhoneCode;
    private Button verificationCodeBtn;
    private Handler mHandler = new Handler();
    /**
     * Seconds left on the SMS button countdown; it is set to 60 before each SMS request and
     * decremented by runnable.
     */
    private int expired_time;
    /**
     * Id returned by the SMS request; it is sent with the SMS code for validation and passed on to
     * SetPasswordActivity.
     */
    public String msgId;

    /**
     * Site id picked by the user, or picked automatically when only one site exists; while it is
     * empty, the SMS request is refused with a toast.
     */
    private String unionId;
    /**
     * Filled by the account check in resetPasswordCheckUserBiz and handed to the site picker as a
     * list copy.
     */
    private List<SiteBean> sites;
    private String mSession;
    private int type; //0:手机号，1：图形验证码，手机验证码
    private int step; //0：第一步，1：第二步

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void init(Bundle savedInstanceState, View contentView) {
        commonToolbar = findViewById(R.id.common_toolbar);
        commonToolbar.setNavigationOnClickListener(v -> finish());
        tvSite = findViewById(R.id.tv_site);
        layouImageCode = findViewById(R.id.layou_image_code);
        tvImageCode = findViewById(R.id.tv_image_code);
        ivImageCode = findViewById(R.id.iv_image_code);
        phoneEt = findViewById(R.id.phone_et);
        etImageCode = findViewById(R.id.et_image_code);
        msgCodeEt = findViewById(R.id.msg_code_et);
        layouPhoneCode = findViewById(R.id.layou_phone_code);
        tvPhoneCode = findViewById(R.id.tv_phone_code);
        verificationCodeBtn = findViewById(R.id.verification_code_btn);
        tvSite.setOnClickListener(this);
        ivImageCode.setOnClickListener(this);
        verificationCodeBtn.setOnClickListener(this);
        // Replaces the navigation listener set above. On step two, back returns to step one and
        // clears both codes. It also sets expired_time to 1, so the next countdown tick reaches 0
        // and restores the SMS button. On step one, back closes the screen.
        commonToolbar.setNavigationOnClickListener(v -> {
            if (step == 1) {
                //返回第一步
                type = 0;
                findViewById(R.id.step_one_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.step_two_layout).setVisibility(View.GONE);
                etImageCode.setText("");
                msgCodeEt.setText("");
                expired_time = 1;
                step = 0;
            } else {
                finish();
            }
        });
        nextBtn = findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(this);
        // Every edit of the phone field after its initial value re-runs checkInfo; the next button
        // starts disabled just below.
        RxTextView.textChangeEvents(phoneEt)
                .skipInitialValue()
                .doOnNext(textViewTextChangeEvent -> checkInfo())
                .subscribe();
        nextBtn.setEnabled(false);
    }

    private void checkInfo() {
        Resources resources = getResources();
        // Only emptiness is checked here, which switches the button's background and enabled
        // state; the length rule is applied when next is pressed.
        if (phoneEt.getText().toString().length() > 0) {
            Drawable btnDrawable = resources.getDrawable(R.drawable.regist_btn_select_bg);
            nextBtn.setBackgroundDrawable(btnDrawable);
            nextBtn.setEnabled(true);
        } else {
            Drawable btnDrawable = resources.getDrawable(R.drawable.regist_btn_bg);
            nextBtn.setBackgroundDrawable(btnDrawable);
            nextBtn.setEnabled(false);
        }

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.next_btn) {
                // type 0 is step one, which checks the phone and then looks up its sites; any
                // other value means both codes must be filled before the server validates the SMS
                // code.
                if (type == 0) {
                    String phone = phoneEt.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        showToast("请输入手机号码");
                        return;
                    }
                    // Only the trimmed length is checked: 11 characters pass, while 10 or 12 show
                    // this toast.
                    if (phone.length() != 11) {
                        showToast("请输入正确的手机号");
                        return;
                    }
                    resetPasswordCheckUserBiz(phone);
                } else {
                    //校验
                    String imagecode = etImageCode.getText().toString().trim();
                    if (TextUtils.isEmpty(imagecode)) {
                        showToast("请输入验证码");
                        return;
                    }
                    String phonecode = msgCodeEt.getText().toString().trim();
                    if (TextUtils.isEmpty(phonecode)) {
                        showToast("请输入短信验证码");
                        return;
                    }

                    // The image code is only checked for presence; the request carries msgId, the
                    // SMS code, the phone and appType 5.
                    HttpParams params = new HttpParams();
                    params.put("msgId", msgId);
                    params.put("authCode", msgCodeEt.getText().toString().trim());
                    params.put("mobilePhoneNo", phoneEt.getText().toString().trim());
                    params.put("appType", "5");

                    // On success, the next screen receives the phone, unionId and msgId; this
                    // activity stays open until a PassWordEven or RegistEven closes it.
                    VelbevioAPI.validateRegistInfo(this, params, new DialogCallback<LzyResponse<Object>>(this) {
                        @Override
                        public void onSuccess(Response<LzyResponse<Object>> response) {
                            Intent setPwdIntent = new Intent(ForgetPasswordActivity.this, SetPasswordActivity.class);
                            setPwdIntent.putExtra("mobile", phoneEt.getText().toString().trim());
                            setPwdIntent.putExtra("unionId", unionId);
                            setPwdIntent.putExtra("msgId", msgId);
                            startActivity(setPwdIntent);
                        }
                    });
                }
        } else if (id == R.id.tv_site) {
                //选择站点
                Intent siteIntent = new Intent(this, SelectSiteActivity.class);
                siteIntent.putParcelableArrayListExtra("extra:sites", new ArrayList<>(sites));
                // Request code 14 is matched in onActivityResult to read the chosen site back.
                startActivityForResult(siteIntent, 14);
        } else if (id == R.id.iv_image_code) {
                //图形验证码
                getImageVcode();
        } else if (id == R.id.verification_code_btn) {
                //验证码
                String vcode = etImageCode.getText().toString().trim();
                if (TextUtils.isEmpty(vcode)) {
                    showToast("请输入图形验证码");
                    return;
                }
                if (TextUtils.isEmpty(unionId)) {
                    showToast("请选择站点");
                    return;
                }
                // The countdown length is set before the request so the success callback can show
                // 60 seconds at once.
                expired_time = 60;
                getMsgcode(vcode, unionId);
        }
    }

    /**
     * Asks which sites the account belongs to. The info value is converted back to JSON, and its
     * sites entry is read as a string and parsed into a SiteBean list. A non-empty list loads a
     * captcha and moves to step two. With exactly one site, that site is selected automatically
     * and the picker is disabled, with its arrow icon removed. An empty list only shows a toast,
     * and a JSON error is printed without changing the screen.
     */
    private void resetPasswordCheckUserBiz(String mobile) {
        HttpParams params = new HttpParams();
        params.put("account", mobile);
        params.put("appType", "5");
        VelbevioAPI.resetPasswordCheckUser(this, params, new DialogCallback<LzyResponse<Object>>(this) {

            @Override
            public void onSuccess(Response<LzyResponse<Object>> response) {
                String json = GsonUtil.toJson(response.body().info);
                //json 转bean
                try {
                    JSONObject jobj = new JSONObject(json);
                    String strJson = jobj.getString("sites");
                    Type listType = new TypeToken<List<SiteBean>>(){}.getType();
                    sites = GsonUtil.parseList(strJson, listType);
                    if (!ObjectUtils.isEmpty(sites)) {

                        getImageVcode();
                        step = 1;
                        findViewById(R.id.step_one_layout).setVisibility(View.GONE);
                        findViewById(R.id.step_two_layout).setVisibility(View.VISIBLE);
                        type = 1;
                        if (sites.size() == 1) {
                            SiteBean siteBean = sites.get(0);
                            initSiteBean(siteBean);
                            tvSite.setEnabled(false);
                            tvSite.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        }

                    } else {
                        showToast("该账户不存在站点");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Fetches a captcha for the phone number; info is a Base64 string decoded into the bitmap
     * shown in ivImageCode. It is called on entering step two, on tapping the image, and after a
     * failed SMS request.
     */
    private void getImageVcode() {
        HttpParams params = new HttpParams();
        params.put("mobile", phoneEt.getText().toString());
        VelbevioAPI.vcode(this, params, new DialogCallback<LzyResponse<Object>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Object>> response) {
                Bitmap bitmap = Base64Util.stringtoBitmap(response.body().info.toString());
                ivImageCode.setImageBitmap(bitmap);
            }
            
        });
    }

    /**
     * Requests an SMS code for the phone and site, sending the image code along with them. On
     * success, the returned info becomes msgId, and the button is made unclickable and starts
     * counting down. On error, a new captcha is loaded.
     */
    private void getMsgcode(String vcode, String unionid) {
        HttpParams params = new HttpParams();
        params.put("mobile", phoneEt.getText().toString().trim());
        params.put("unionId", unionid);
        params.put("vcode", vcode);

        VelbevioAPI.resetPasswordSendPhoneCode(this, params, new DialogCallback<LzyResponse<Object>>(this) {

            @Override
            public void onSuccess(Response<LzyResponse<Object>> response) {
                msgId = response.body().info.toString();
                verificationCodeBtn.setClickable(false);
                verificationCodeBtn.setText(expired_time + "秒");
                mHandler.postDelayed(runnable, 1000);
            }

            @Override
            public void onError(Response<LzyResponse<Object>> response) {
                super.onError(response);
                //如果出错，刷新图形验证码
                getImageVcode();
            }
        });
    }

    /**
     * Ticks once a second: it decrements expired_time, shows the remaining seconds, and either
     * re-posts itself or, at 0, makes the button clickable again. Starting from 60, the button
     * reads 59, 58 and so on, and after the sixtieth tick its text is reset.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            expired_time--;
            verificationCodeBtn.setText(expired_time + "秒");
            if (expired_time == 0) {
                initVcode();
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    private void initVcode() {
        verificationCodeBtn.setClickable(true);
        verificationCodeBtn.setText("发送验证码");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 14 is read. The picker returns the chosen
        // SiteBean under extra:site_item, which sets the label and unionId.
        if (resultCode == Activity.RESULT_OK && requestCode == 14) {
            SiteBean siteBean = data.getParcelableExtra("extra:site_item");
            initSiteBean(siteBean);
        }
    }

    private void initSiteBean(SiteBean siteBean) {
        tvSite.setText(siteBean.name);
        unionId = siteBean.unionId;
    }

    /**
     * Closes this screen once a PassWordEven is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setpwdSuc(PassWordEven passWordEven) {
        finish();
    }

    @Override
    protected boolean isBindEventBus() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable stops the countdown from updating the button after the
        // activity is destroyed.
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacks(runnable);
    }

    /**
     * Overloads finish with a RegistEven parameter, so a registration event also closes the
     * screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finish(RegistEven registEven){
        finish();
    }

}
