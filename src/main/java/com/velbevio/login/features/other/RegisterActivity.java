/*
 * Runs the first registration step: the user enters a phone number, which is checked against the
 * site before the next screen opens. The unionId and userName extras pass through unchanged. After
 * a successful checkMobile request, the screen starts RegistGetPhoneCodeActivity with the phone
 * and both extras. The screen stays open in the back stack and listens for RegistEven. It closes
 * itself only when the event reports isActive == 1, so an ordinary back from the code screen
 * returns the user here.
 */
package com.velbevio.login.features.other;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.cydavio.library.widget.ClearEditText;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.velbevio.login.R;
import com.velbevio.weinicaishuicommonbusiness.common.api.VelbevioAPI;
import com.velbevio.weinicaishuicommonbusiness.common.base.BaseActivity;
import com.velbevio.weinicaishuicommonbusiness.common.callback.DialogCallback;
import com.velbevio.weinicaishuicommonbusiness.common.callback.LzyResponse;
import com.velbevio.weinicaishuicommonbusiness.common.even.RegistEven;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private ClearEditText et_phone;
    private Button btn_net;
    /**
     * Both values come from the launching intent and are forwarded unchanged to the phone-code
     * screen.
     */
    private String unionId, userName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_regist;
    }

    @Override
    protected void init(Bundle savedInstanceState, View view) {
        unionId = getIntent().getStringExtra("unionId");
        userName = getIntent().getStringExtra("userName");
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        et_phone = findViewById(R.id.ed_phone);
        btn_net = findViewById(R.id.btn_net);
        // This first call runs before the watcher is attached. The later setEnabled(false) then
        // leaves the button disabled until the field is edited.
        chackInfo();
        btn_net.setOnClickListener(this);
        et_phone.addTextChangedListener(new TextWatcher() {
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
        btn_net.setEnabled(false);
        findViewById(R.id.btn_net).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_net) {
            String phone = et_phone.getText().toString();
            // Only the length is checked: exactly 11 characters, with no test that they are
            // digits. A 10-character entry shows the wrong-number toast.
            if (unionId != null && phone.length() == 11) {
                checkMobile(et_phone.getText().toString());
            } else {
                // A missing unionId is reported first, even when the phone length is also wrong.
                if (unionId == null) {
                    showToast("请选择站点");
                } else if (phone.length() != 11) {
                    showToast("请输入正确的手机号");
                }
            }
        }
    }


    private void checkMobile(String phone) {
        HttpParams params = new HttpParams();
        params.put("mobile", phone);
        params.put("unionId", unionId);
        // Asks the server to accept the number for this unionId. Only a success moves on to the
        // SMS step, and failures are left to DialogCallback.
        VelbevioAPI.checkMobile(this, params, new DialogCallback<LzyResponse<Object>>(this) {

            @Override
            public void onSuccess(Response<LzyResponse<Object>> response) {
                Intent intent = new Intent(RegisterActivity.this, RegistGetPhoneCodeActivity.class);
                intent.putExtra("PHONE", et_phone.getText().toString());
                intent.putExtra("unionId", unionId);
                intent.putExtra("userName", userName);
                startActivity(intent);
            }
        });
    }


    private void chackInfo() {

        Resources resources = getResources();
        if (et_phone.getText().toString().length() > 0) {
            Drawable back_right = resources.getDrawable(R.drawable.regist_btn_select_bg);
            btn_net.setBackgroundDrawable(back_right);
            btn_net.setEnabled(true);

        } else {
            Drawable back_right = resources.getDrawable(R.drawable.regist_btn_bg);
            btn_net.setBackgroundDrawable(back_right);
            btn_net.setEnabled(false);

        }
    }

    @Override
    protected boolean isBindEventBus() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the default EventBus so the destroyed screen no longer receives
        // RegistEven.
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finish(RegistEven registEven) {
        if (registEven.isActive == 1) {
            finish();
        }
    }
}
