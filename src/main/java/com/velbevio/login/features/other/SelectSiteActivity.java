/*
 * Lets the user pick one site from the list passed in extra:sites. The sites are shown by name,
 * and a tapped row returns its SiteBean to the caller as the result. Leaving through the toolbar
 * finishes without setting a result, so the caller gets RESULT_CANCELED.
 */
package com.velbevio.login.features.other;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velbevio.login.R;
import com.velbevio.weinicaishuicommonbusiness.common.base.BaseActivity;
import com.velbevio.weinicaishuicommonbusiness.common.bean.SiteBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择站点：列出 extra:sites 中的站点，选中的站点放在 extra:site_item 中返回
 */
public class SelectSiteActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_site;
    }

    @Override
    protected void init(Bundle savedInstanceState, View contentView) {
        Toolbar commonToolbar = findViewById(R.id.common_toolbar);
        commonToolbar.setNavigationOnClickListener(v -> finish());
        List<SiteBean> sites = getIntent().getParcelableArrayListExtra("extra:sites");
        // names is built in the same order as sites, so a row position is also the index of its
        // SiteBean.
        List<String> names = new ArrayList<>();
        for (SiteBean site : sites) {
            names.add(site.name);
        }
        ListView lvSite = findViewById(R.id.lv_site);
        lvSite.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        lvSite.setOnItemClickListener((parent, view, position, id) -> {
            // Only a row tap sets RESULT_OK, and it finishes straight away, so one pick ends the
            // screen.
            setResult(RESULT_OK, new Intent().putExtra("extra:site_item", sites.get(position)));
            finish();
        });
    }
}
