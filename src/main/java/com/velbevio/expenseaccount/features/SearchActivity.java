/*
 * Collects a search keyword and an optional time-period choice and hands both back to the calling
 * activity as a result. init wires the cancel and search buttons to onClick, shows four fixed
 * period labels in a four-column grid, and records the tapped label in mSelectbBean. onClick reads
 * the text box and returns the keyword together with the stored period. The period is kept only in
 * that field, so it is read when search is pressed, not when it is tapped.
 */
package com.velbevio.expenseaccount.features;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.ObjectUtils;
import com.velbevio.expenseaccount.R;
import com.velbevio.weinicaishuicommonbusiness.common.base.BaseActivity;
import com.velbevio.weinicaishuicommonbusiness.common.bean.TimeBean;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener
{
    EditText    mSearchBox;
    RecyclerView mRecSearch;
    private TimeAdapter mTimeAdapter;
    /**
     * Last tapped period. It stays null until the user taps one, and onClick then sends an empty
     * date.
     */
    private TimeBean mSelectbBean;
    private List<TimeBean> timeBeans = new ArrayList<>();

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_search;
    }

    @Override
    protected void init(Bundle savedInstanceState, View rootView)
    {
        mSearchBox = findViewById(R.id.cp_search_box);
        mRecSearch = findViewById(R.id.rec_search);
        findViewById(R.id.iv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        // Four columns, so the four period labels below sit in a single row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,4);
        mRecSearch.setLayoutManager(gridLayoutManager);
        mTimeAdapter = new TimeAdapter(this);
        mRecSearch.setAdapter(mTimeAdapter);
        TimeBean timeBean1 = new TimeBean();
        timeBean1.time = "30天内";
        TimeBean timeBean2 = new TimeBean();
        timeBean2.time = "60天内";
        TimeBean timeBean3 = new TimeBean();
        timeBean3.time = "90天内";
        TimeBean timeBean4 = new TimeBean();
        timeBean4.time = "180天内";
        timeBeans.add(timeBean1);
        timeBeans.add(timeBean2);
        timeBeans.add(timeBean3);
        timeBeans.add(timeBean4);
        mTimeAdapter.addData(timeBeans);
        // The selection is re-read from the adapter's own list at the tapped position rather than
        // taken from the callback's bean, then handed back so the adapter can mark it.
        mTimeAdapter.setOnItemClickListener((bean, position) -> {
            mSelectbBean = mTimeAdapter.getDatas().get(position);
            mTimeAdapter.setSelect(mSelectbBean);
        });
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.iv_cancel) {
            finish();
        } else if (id == R.id.tv_search) {
            String name = mSearchBox.getText().toString();
            // An empty keyword shows a prompt and returns early, leaving the screen open with no
            // result set.
            if (ObjectUtils.isEmpty(name)) {
                showToast("请输入关键字");
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("name",name);
            // With no period tapped, "date" is sent as an empty string rather than left out.
            intent.putExtra("date",mSelectbBean==null?"":mSelectbBean.time);
            // The caller receives RESULT_OK with the extras "name" and "date". The cancel path
            // finishes without calling setResult.
            setResult(RESULT_OK,intent);
            finish();
        }
    }
}
