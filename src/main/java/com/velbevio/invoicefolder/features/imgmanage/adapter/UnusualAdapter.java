/*
 * Lists bill problem texts, each with a 1-based number in front, so the text "X" at position 0 is
 * shown as "1. X".
 */
package com.velbevio.invoicefolder.features.imgmanage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevio.invoicefolder.R;
import com.velbevio.weinicaishuicommonbusiness.common.base.BaseRecyclerViewAdapter;

/**
 * 票据异常描述列表，每行一条，前面带序号
 */
public class UnusualAdapter extends BaseRecyclerViewAdapter<String, UnusualAdapter.ViewHolder> {

    public UnusualAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    protected ViewHolder doOnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.adapter_unusual, parent, false));
    }

    @Override
    protected void doOnBindViewHolder(ViewHolder holder, int position) {
        // The number follows the adapter position, so removing a row renumbers every row after it
        // on the next bind.
        holder.mTvUnusual.setText((position + 1) + ". " + getDatas().get(position));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvUnusual;

        ViewHolder(View itemView) {
            super(itemView);
            mTvUnusual = itemView.findViewById(R.id.tv_unusual);
        }
    }
}
