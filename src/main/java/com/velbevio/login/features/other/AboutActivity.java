/*
 * Shows the about screen with the installed version name and, when the update row is tapped, asks
 * the server for the latest version record. The record comes back as an untyped info object and is
 * turned into UpdateManager.Version. Its version codes are then compared with the installed one.
 * When a newer build exists, an UpdateAppManager is built, and its parse step returns a bean
 * filled from that record rather than from the downloaded text; otherwise a toast says the app is
 * current.
 */
package com.velbevio.login.features.other;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.cydavio.library.utils.GsonUtil;
import com.cydavio.library.utils.UpdateManager;
import com.lzy.okgo.model.Response;
import com.velbevio.login.R;
import com.velbevio.weinicaishuicommonbusiness.common.api.ApiUrl;
import com.velbevio.weinicaishuicommonbusiness.common.api.VelbevioAPI;
import com.velbevio.weinicaishuicommonbusiness.common.base.BaseActivity;
import com.velbevio.weinicaishuicommonbusiness.common.callback.DialogCallback;
import com.velbevio.weinicaishuicommonbusiness.common.callback.LzyResponse;
import com.velbevio.weinicaishuicommonbusiness.common.utils.OkGoUpdateHttpUtil;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void init(Bundle savedInstanceState, View contentView) {
        Toolbar commonToolbar = findViewById(R.id.common_toolbar);
        commonToolbar.setNavigationOnClickListener(v -> finish());
        findViewById(R.id.update_version_layout).setOnClickListener(this);
        findViewById(R.id.grade_layout).setOnClickListener(this);
        TextView tvVersionName = findViewById(R.id.version_name_tv);
        tvVersionName.setText("版本号：" + AppUtils.getAppVersionName());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.update_version_layout) {
            //检查新版本
            checkVersion();
        } else if (id == R.id.grade_layout) {
        }
    }

    private void checkVersion() {
        // The response's info is serialized to JSON and parsed again so that the untyped value
        // becomes a Version; if parsing yields null, the check ends silently with no toast.
        VelbevioAPI.verson("gt", new DialogCallback<LzyResponse<Object>>(){
            @Override
            public void onSuccess(Response<LzyResponse<Object>> response) {
                String json = GsonUtil.toJson(response.body().info);
                UpdateManager.Version version = GsonUtil.parse(json, UpdateManager.Version.class);
                if(version==null){
                    return;
                }

                // Only a strictly higher lastVersion offers an update: with installed code 5, a
                // lastVersion of 5 shows the up-to-date toast, while 6 opens the updater.
                if (version.lastVersion > AppUtils.getAppVersionCode()) {
                    UpdateAppManager updateAppManager = new UpdateAppManager.Builder()
                            //必须设置，当前Activity
                            .setActivity(AboutActivity.this)
                            .setUpdateUrl(ApiUrl.getVERSION())
                            //必须设置，实现httpManager接口的对象
                            .setHttpManager(new OkGoUpdateHttpUtil())
                            .build();
                    updateAppManager.checkNewApp(new UpdateCallback() {
                        @Override
                        protected UpdateAppBean parseJson(String json) {
                            // The json argument is ignored, and every field comes from the
                            // captured version record. Installing is forced when minVersion
                            // exceeds the installed code: with installed code 5, a minVersion of 6
                            // forces it and a minVersion of 5 leaves it optional.
                            UpdateAppBean updateAppBean = new UpdateAppBean();
                            //（必须）是否更新Yes,No
                            updateAppBean.setUpdate("Yes")
                                    //（必须）新版本号，
                                    .setNewVersion(version.lastVersionName)
                                    //（必须）下载地址
                                    .setApkFileUrl(version.updateUrl)
                                    //是否强制安装
                                    .setConstraint(version.minVersion > AppUtils.getAppVersionCode())
                                    //（必须）更新内容
                                    .setUpdateLog(version.updateContext);
                            return updateAppBean;
                        }
                    });
                } else {
                    showToast("当前已是最新版本");
                }
            }
        });
    }
}
