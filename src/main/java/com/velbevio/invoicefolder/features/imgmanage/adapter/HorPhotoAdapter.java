/*
 * Binds ImageEven items to a horizontal strip of thumbnails. Each bind sets the selection
 * background, whether the void label shows, and the image to load, so a recycled row never keeps
 * values from its previous item. Glide loads the thumbnail URL when there is one and the original
 * path otherwise.
 */
package com.velbevio.invoicefolder.features.imgmanage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ObjectUtils;
import com.bumptech.glide.Glide;
import com.velbevio.invoicefolder.R;
import com.velbevio.weinicaishuicommonbusiness.common.base.BaseRecyclerViewAdapter;
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven;

/**
 * 横向缩略图列表，选中的一张加框，作废或识别失败的标"作废"
 */
public class HorPhotoAdapter extends BaseRecyclerViewAdapter<ImageEven, HorPhotoAdapter.ViewHolder> {

    public HorPhotoAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    protected ViewHolder doOnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.adapter_hor_photo, parent, false));
    }

    @Override
    protected void doOnBindViewHolder(ViewHolder holder, int position) {
        ImageEven imageEven = getDatas().get(position);
        // The FrameLayout behind the photo takes the accent colour only for the selected item and
        // is transparent otherwise, so it acts as the selection frame.
        holder.mFlPhoto.setBackgroundColor(mContext.getResources().getColor(
                imageEven.isSelect ? R.color.colorAccent : android.R.color.transparent));
        // Both branches set the visibility because a recycled holder would otherwise keep the
        // label from an earlier void item.
        if (imageEven.isAbandoned == 1 || imageEven.recognitionError == 1) {
            holder.mTvAbandon.setVisibility(View.VISIBLE);
        } else {
            holder.mTvAbandon.setVisibility(View.GONE);
        }
        // A null or empty thumbnail URL falls back to the original path.
        Glide.with(mContext)
                .load(ObjectUtils.isNotEmpty(imageEven.imageThumbUrl) ? imageEven.imageThumbUrl : imageEven.imagePath)
                .into(holder.mIvPhoto);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout mFlPhoto;
        ImageView mIvPhoto;
        TextView mTvAbandon;

        ViewHolder(View itemView) {
            super(itemView);
            mFlPhoto = itemView.findViewById(R.id.fl_photo);
            mIvPhoto = itemView.findViewById(R.id.iv_photo);
            mTvAbandon = itemView.findViewById(R.id.tv_abandon);
        }
    }
}
