/*
 * Base adapter that holds the item list and the click callback, and leaves view holder creation
 * and binding to subclasses. onBindViewHolder installs a click listener on each bound row and then
 * delegates to doOnBindViewHolder. setDatas, addData and clear each change the list and then call
 * notifyDataSetChanged.
 */
package com.velbevio.weinicaishuicommonbusiness.common.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 适配器的父类：数据列表与条目点击，子类创建和绑定条目
 */
public abstract class BaseRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    /**
     * Never null: setDatas replaces null with an empty list.
     */
    private List<T> mDatas = new ArrayList<>();
    private OnItemClickListener<T> mOnItemClickListener;

    public interface OnItemClickListener<T> {
        void onItemClick(T data, int position);
    }

    public BaseRecyclerViewAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    protected abstract VH doOnCreateViewHolder(ViewGroup parent, int viewType);

    protected abstract void doOnBindViewHolder(VH holder, int position);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return doOnCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.itemView.setOnClickListener(v -> {
            // Reads the position at click time, so a moved row reports its current index;
            // NO_POSITION (a row being removed) is ignored.
            int index = holder.getAdapterPosition();
            if (mOnItemClickListener != null && index != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(mDatas.get(index), index);
            }
        });
        doOnBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public List<T> getDatas() {
        return mDatas;
    }

    public void setDatas(List<T> datas) {
        // Keeps the caller's list itself, so later addData or clear also change the caller's list,
        // and the caller's own changes show after a notify.
        mDatas = datas == null ? new ArrayList<>() : datas;
        notifyDataSetChanged();
    }

    public void addData(List<T> datas) {
        // datas must not be null.
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }
}
