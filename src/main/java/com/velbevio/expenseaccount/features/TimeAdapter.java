/*
 * Shows a list of TimeBean entries, each as one text cell, and paints the selected one in the
 * accent colour and every other cell grey. Callers fill the data through the base adapter and call
 * setSelect to move the highlight, which rebinds every row.
 */
package com.velbevio.expenseaccount.features;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevio.expenseaccount.R;
import com.velbevio.weinicaishuicommonbusiness.common.base.BaseRecyclerViewAdapter;
import com.velbevio.weinicaishuicommonbusiness.common.bean.TimeBean;

/**
 * 搜索页的时间范围，选中的一项高亮
 */
public class TimeAdapter extends BaseRecyclerViewAdapter<TimeBean, TimeAdapter.ViewHolder> {

    /**
     * Compared by reference while binding, so only the very same TimeBean instance held in the
     * data list is highlighted; null highlights nothing.
     */
    private TimeBean mSelect;

    public TimeAdapter(Context mContext) {
        super(mContext);
    }

    public void setSelect(TimeBean bean) {
        mSelect = bean;
        notifyDataSetChanged();
    }

    @Override
    protected ViewHolder doOnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.adapter_time, parent, false));
    }

    @Override
    protected void doOnBindViewHolder(ViewHolder holder, int position) {
        TimeBean bean = getDatas().get(position);
        holder.mTvTime.setText(bean.time);
        holder.mTvTime.setBackgroundColor(mContext.getResources().getColor(bean == mSelect ? R.color.colorAccent : R.color.gray));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTime;

        ViewHolder(View view) {
            super(view);
            mTvTime = view.findViewById(R.id.tv_time);
        }
    }
}
