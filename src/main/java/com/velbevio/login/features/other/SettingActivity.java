/*
 * Runs the settings screen: a checkbox that reads and writes the user's upload setting on the
 * server, an about entry, and a phone-binding entry whose visibility follows a server activation
 * check. init wires the listeners, then fetches the current upload setting and the activation
 * state. Each reply is read by turning the response's info into JSON and taking one field. Every
 * reply with a non-empty uploadSet sets the checkbox and the DaoPrefs wifi flag together, so the
 * two stay in step. The activation check runs again whenever a BindingPhoneEven arrives.
 */
package com.velbevio.login.features.other;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.cydavio.library.utils.GsonUtil;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.velbevio.login.R;
import com.velbevio.weinicaishuicommonbusiness.common.api.VelbevioAPI;
import com.velbevio.weinicaishuicommonbusiness.common.base.BaseActivity;
import com.velbevio.weinicaishuicommonbusiness.common.callback.DialogCallback;
import com.velbevio.weinicaishuicommonbusiness.common.callback.LzyResponse;
import com.velbevio.weinicaishuicommonbusiness.common.db.DaoPrefs;
import com.velbevio.weinicaishuicommonbusiness.common.even.BindingPhoneEven;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
    private CheckBox settingCb;
    // True while the loaded setting is put on settingCb, so its listener sends no update.
    private boolean mShowingUploadSet;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    /**
     * Returning true opts this screen into EventBus binding, which refreshPhone needs in order to
     * receive events.
     */
    @Override
    protected boolean isBindEventBus() {
        return true;
    }

    /**
     * Runs on the main thread for each BindingPhoneEven and repeats the activation check from
     * init, so the binding entry can show or hide again after a phone is bound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPhone(BindingPhoneEven even) {
//此处是更新数据
        HttpParams params = new HttpParams();
        params.put("userId", DaoPrefs.getInstance().getUser().id);
        VelbevioAPI.checkUserActivation(this, params, new DialogCallback<LzyResponse<Object>>() {
            @Override
            public void onSuccess(Response<LzyResponse<Object>> response) {
                // info is serialised back to a JSON string and then parsed as an object; if it is
                // not a JSON object, the exception is printed and the visibility is left as it
                // was.
                String data = GsonUtil.toJson(response.body().info);
                try {
                    JSONObject json = new JSONObject(data);
                    // optInt yields 0 when code is missing, so a reply without a code falls into
                    // the hiding branch.
                    int code = json.optInt("code");
                    if (code == 100) {
                        findViewById(R.id.binding_phone_layout).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.binding_phone_layout).setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }

    @Override
    protected void init(Bundle savedInstanceState, View rootView) {
        settingCb = findViewById(R.id.setting_cb);
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        // A user tap sends the new state to the server, and the box is then set again from the
        // server's reply.
        settingCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is set while init applies the loaded value, so showing the server's
                // value does not send it straight back as an update.
                if (mShowingUploadSet) {
                    return;
                }
                HttpParams params = new HttpParams();
                params.put("appToken", SPUtils.getInstance().getString("token"));
                if (isChecked) {
                    // A checked box is sent as uploadSet 1 and an unchecked one as 2, but only the
                    // reply value "1" is read back as checked.
                    params.put("uploadSet", 1);
                    VelbevioAPI.updateUserUploadSet(this, params, new DialogCallback<LzyResponse<Object>>() {
                        @Override
                        public void onSuccess(Response<LzyResponse<Object>> response) {
                            String data = GsonUtil.toJson(response.body().info);
                            try {
                                JSONObject json = new JSONObject(data);
                                String uploadSet = json.optString("uploadSet");
                                if (!TextUtils.isEmpty(uploadSet)) {
                                    // Only the string "1" means on; any other non-empty value,
                                    // such as "2", unchecks the box and clears the flag. An empty
                                    // or missing uploadSet changes nothing.
                                    if (uploadSet.equals("1")) {
                                        // setChecked fires the listener only when the state
                                        // actually changes, so a reply that matches the tap sends
                                        // no further request.
                                        settingCb.setChecked(true);
                                        DaoPrefs.getInstance().setIsWifi(true);
                                    } else {
                                        settingCb.setChecked(false);
                                        DaoPrefs.getInstance().setIsWifi(false);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } else {
                    // Same request and reply handling as the checked branch, with uploadSet 2.
                    params.put("uploadSet", 2);
                    VelbevioAPI.updateUserUploadSet(this, params, new DialogCallback<LzyResponse<Object>>() {
                        @Override
                        public void onSuccess(Response<LzyResponse<Object>> response) {
                            String data = GsonUtil.toJson(response.body().info);
                            try {
                                JSONObject json = new JSONObject(data);
                                String uploadSet = json.optString("uploadSet");
                                if (!TextUtils.isEmpty(uploadSet)) {
                                    if (uploadSet.equals("1")) {
                                        settingCb.setChecked(true);
                                        DaoPrefs.getInstance().setIsWifi(true);
                                    } else {
                                        settingCb.setChecked(false);
                                        DaoPrefs.getInstance().setIsWifi(false);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        findViewById(R.id.about_layout).setOnClickListener(v -> ActivityUtils.startActivity(AboutActivity.class));
        // Reads unionId and account from the "LOOK" preferences, with "" when absent, and passes
        // them to RegisterActivity as the unionId and userName extras.
        findViewById(R.id.binding_phone_layout).setOnClickListener(v -> {
            SharedPreferences spf = getSharedPreferences("LOOK", Context.MODE_PRIVATE);
            String unionId = spf.getString("unionId", "");
            String userName = spf.getString("account", "");
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("unionId", unionId);
            intent.putExtra("userName", userName);
            startActivity(intent);

        });
        // Loads the stored upload setting once per init, so the checkbox reflects the server and
        // not the layout default.
        HttpParams params = new HttpParams();
        params.put("appToken", SPUtils.getInstance().getString("token"));
        VelbevioAPI.getUserUploadSet(this, params, new DialogCallback<LzyResponse<Object>>() {
            @Override
            public void onSuccess(Response<LzyResponse<Object>> response) {
                String data = GsonUtil.toJson(response.body().info);
                try {
                    JSONObject json = new JSONObject(data);
                    String uploadSet = json.optString("uploadSet");
                    if (!TextUtils.isEmpty(uploadSet)) {
                        // setChecked calls the listener synchronously, so raising the flag before
                        // the call and lowering it after covers the whole listener call. The flag
                        // is only touched when uploadSet is non-empty.
                        mShowingUploadSet = true;
                        if (uploadSet.equals("1")) {
                            settingCb.setChecked(true);
                            DaoPrefs.getInstance().setIsWifi(true);
                        } else {
                            settingCb.setChecked(false);
                            DaoPrefs.getInstance().setIsWifi(false);
                        }
                        mShowingUploadSet = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


        // Same activation check as refreshPhone: code 100 shows the binding entry, and any other
        // code, including a missing one read as 0, hides it.
        HttpParams activationParams = new HttpParams();
        activationParams.put("userId", DaoPrefs.getInstance().getUser().id);
        VelbevioAPI.checkUserActivation(this, activationParams, new DialogCallback<LzyResponse<Object>>() {
            @Override
            public void onSuccess(Response<LzyResponse<Object>> response) {
                String data = GsonUtil.toJson(response.body().info);
                try {
                    JSONObject json = new JSONObject(data);
                    int code = json.optInt("code");
                    if (code == 100) {
                        findViewById(R.id.binding_phone_layout).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.binding_phone_layout).setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });


    }


}
