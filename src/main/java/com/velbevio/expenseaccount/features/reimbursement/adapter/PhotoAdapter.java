/*
 * Shows the receipt images of an expense form as RecyclerView rows, with an optional add-image
 * tile in the first slot. Each bind sets the row's overlays from the ImageEven at that position:
 * delete button, error or warning badge, abandoned mark, upload progress and remark label.
 * Deleting asks for confirmation, removes the item from the adapter's list, rebinds all rows and
 * posts an ImageDelEven on the default EventBus. Remarks are typed into a dialog built by the
 * inner builder class. They are sent through VelbevioAPI.updateRemark and written back into the
 * item only when the call succeeds.
 */
package com.velbevio.expenseaccount.features.reimbursement.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.velbevio.expenseaccount.R;
import com.velbevio.weinicaishuicommonbusiness.common.api.VelbevioAPI;
import com.velbevio.weinicaishuicommonbusiness.common.base.BaseRecyclerViewAdapter;
import com.velbevio.weinicaishuicommonbusiness.common.config.VelbevioConfig;
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageDelEven;
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven;
import com.velbevio.weinicaishuicommonbusiness.common.utils.VelbevioImgUtils;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.qmuiteam.qmui.util.QMUIResHelper;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import org.greenrobot.eventbus.EventBus;

public class PhotoAdapter extends BaseRecyclerViewAdapter<ImageEven, PhotoAdapter.ViewHolder> {

    /**
     * When true, every photo row hides its delete button. Change it through setDelStatus so the
     * existing rows are rebound.
     */
    public boolean isHideDelBtn;
    /**
     * Builder of the most recently opened remark dialog. Its confirm action reads the typed text
     * back through this field, so the field is replaced each time a remark label is tapped.
     */
    private QMAutoTestDialogBuilder autoTestDialogBuilder;
    /**
     * When false, index 0 of the data list is drawn as the add-image tile instead of as a photo.
     * When true, every item is drawn as a photo.
     */
    public boolean isNoAdd = false;

    public PhotoAdapter(Context mContext) {
        super(mContext);
    }


    /**
     * Every row inflates adapter_photo; viewType is not consulted.
     */
    @Override
    protected ViewHolder doOnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.adapter_photo, parent, false));
    }

    @Override
    protected void doOnBindViewHolder(ViewHolder holder, int position) {
        // At index 0 with isNoAdd false, none of this item's fields are shown and the row only
        // displays the add button.
        ImageEven imageEven = getDatas().get(position);
        //判断是否需要隐藏添加按钮
        if (position == 0&&!isNoAdd) {
            Glide.with(mContext).load(R.mipmap.btn_add_image).into(holder.mIvPhoto);
            // INVISIBLE still takes up layout space, unlike the GONE used for the other overlays
            // of the add tile.
            holder.mIvDelete.setVisibility(View.INVISIBLE);
            holder.mTvAbnormal.setVisibility(View.GONE);
            holder.mTvProgress.setText("");
            holder.itemView.findViewById(R.id.bg_photo).setVisibility(View.GONE);
            holder.mTvEdit.setVisibility(View.GONE);
            holder.mIvAbandon.setVisibility(View.GONE);
        } else {
            // Items with isJs set never get a delete button, whatever setDelStatus was given.
            if (isHideDelBtn||imageEven.isJs) {
                holder.mIvDelete.setVisibility(View.GONE);
            } else {
                holder.mIvDelete.setVisibility(View.VISIBLE);
                // The listener captures the bind-time position. notifyDataSetChanged after a
                // removal rebinds every row, so each listener is re-created with its new index.
                // Example: deleting index 2 of 5 moves the former index 3 to index 2, and its
                // listener then removes index 2.
                holder.mIvDelete.setOnClickListener(v -> {
                    new AlertDialog.Builder(v.getContext())
                            .setTitle("提示")
                            .setMessage("是否确认删除?")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确认", (dialog, which) -> {
                                getDatas().remove(position);
                                notifyDataSetChanged();
                                // Nothing is removed or posted when the dialog is cancelled.
                                EventBus.getDefault().post(new ImageDelEven());
                            })
                            .show();

                });
            }
            //根据场景加上异常提示
            if (imageEven.hasError == 1) {
                holder.mTvAbnormal.setTextColor(mContext.getResources().getColor(R.color.red));
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.ic_abnormal);
                holder.mTvAbnormal.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                holder.mTvAbnormal.setVisibility(View.VISIBLE);
                updateRemarkView(holder, View.VISIBLE, imageEven);
            } else if (imageEven.hasWarn == 1) {
                holder.mTvAbnormal.setTextColor(mContext.getResources().getColor(R.color.yellow));
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.ic_abnormal_yellow);
                holder.mTvAbnormal.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                holder.mTvAbnormal.setVisibility(View.VISIBLE);
                updateRemarkView(holder, View.GONE, imageEven);
            } else {
                holder.mTvAbnormal.setVisibility(View.GONE);
                updateRemarkView(holder, View.GONE, imageEven);
            }
            //弃票
            if (imageEven.isAbandoned == 1 || imageEven.recognitionError == 1) {
                holder.mIvAbandon.setVisibility(View.VISIBLE);
            } else {
                holder.mIvAbandon.setVisibility(View.GONE);
            }
            //上传单个图片进度
            if (imageEven.progress != 100 && imageEven.progress != 0) {
                holder.itemView.findViewById(R.id.bg_photo).setVisibility(View.VISIBLE);
                holder.mTvProgress.setText(imageEven.progress + "%");
            } else {
                holder.mTvProgress.setText("");
                holder.itemView.findViewById(R.id.bg_photo).setVisibility(View.GONE);
            }

            // Prefers the thumbnail URL and falls back to imagePath when the thumbnail is null or
            // empty. The gray image serves as both placeholder and error image.
            if (ObjectUtils.isNotEmpty(imageEven.imageThumbUrl)) {
                VelbevioImgUtils.loadImgWithPalcelholder(mContext, imageEven.imageThumbUrl, R.mipmap.bg_image_gray, R.mipmap.bg_image_gray, holder.mIvPhoto);
            } else {
                VelbevioImgUtils.loadImgWithPalcelholder(mContext, imageEven.imagePath , R.mipmap.bg_image_gray, R.mipmap.bg_image_gray, holder.mIvPhoto);
            }
        }
        if (isNoAdd) {
            if (ObjectUtils.isNotEmpty(imageEven.imageThumbUrl)) {
                VelbevioImgUtils.loadImgWithPalcelholder(mContext, imageEven.imageThumbUrl, R.mipmap.bg_image_gray, R.mipmap.bg_image_gray, holder.mIvPhoto);
            } else {
                VelbevioImgUtils.loadImgWithPalcelholder(mContext, imageEven.imagePath, R.mipmap.bg_image_gray, R.mipmap.bg_image_gray, holder.mIvPhoto);
            }
        }

    }

    /**
     * Does nothing at all when VelbevioConfig disallows remarks. Otherwise it sets tv_edit's
     * visibility and, when visible, its label and click handler.
     */
    private void updateRemarkView(ViewHolder holder, int visibility, ImageEven imageEven) {
        if (!VelbevioConfig.getInstance().getCanShowRemark()) {
            return;
        }
        // Visibility is set only after the config check above passes.
        holder.mTvEdit.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // The label reflects whether the item already holds a non-empty remark.
            if (ObjectUtils.isNotEmpty(imageEven.remark)) {
                holder.mTvEdit.setText("已编辑");
            } else {
                holder.mTvEdit.setText("待编辑");
            }
            holder.mTvEdit.setOnClickListener(view -> {
                // A new builder is made for each tap. It is kept in the field so the confirm
                // action can read the text field that the builder creates.
                autoTestDialogBuilder = new QMAutoTestDialogBuilder(mContext)
                        .addAction("取消", (dialog, index) -> {
                            dialog.dismiss();
                        })
                        .addAction("确定", (dialog, index) -> {
                            String remark = autoTestDialogBuilder.getEditText().getText().toString();
                            // Empty input leaves the dialog open so the user can type again.
                            if (ObjectUtils.isEmpty(remark)) {
                                ToastUtils.showShort("备注不能为空");
                                return;
                            }
                            // The endpoint URL is read from the SharedPreferences key
                            // updateAttachmentRemarkUrl and is sent together with the item's id
                            // and the text.
                            VelbevioAPI.updateRemark(SPUtils.getInstance().getString("updateAttachmentRemarkUrl"), imageEven.id, remark)
                                    .subscribe(response -> {
                                        ToastUtils.showShort("备注添加成功");
                                        // The local item changes only on success. A later rebind
                                        // then shows "已编辑", and the next dialog is prefilled with
                                        // this text.
                                        imageEven.remark = remark;
                                        holder.mTvEdit.setText("已编辑");
                                        dialog.dismiss();
                                    }, throwable -> {
                                        // On failure the item keeps its old remark, but the dialog
                                        // is still closed.
                                        ToastUtils.showShort("备注添加失败");
                                        dialog.dismiss();
                                    });
                        });
                // Must be set before create(), because the text field is filled from mHolderMsg
                // when the dialog content is built.
                if (ObjectUtils.isNotEmpty(imageEven.remark)) {
                    autoTestDialogBuilder.setHodlerMsg(imageEven.remark);
                }
                autoTestDialogBuilder.create().show();
                // getEditText() is only non-null once onBuildContent has run, so the keyboard is
                // requested after show().
                QMUIKeyboardHelper.showKeyboard(autoTestDialogBuilder.getEditText(), true);

            });
        }
    }


    /**
     * Stores the flag and rebinds all rows, so the visible delete buttons appear or disappear
     * immediately.
     */
    public void setDelStatus(boolean hideDelBtn) {
        isHideDelBtn = hideDelBtn;
        notifyDataSetChanged();
    }


    /**
     * Caches the row's views once per inflated layout. bg_photo is not cached and is looked up
     * again on each bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView mIvPhoto;
        ImageView mIvDelete;
        TextView mTvProgress;
        TextView mTvAbnormal;
        ImageView mIvAbandon;
        TextView mTvEdit;

        ViewHolder(View view) {
            super(view);
            mIvPhoto = view.findViewById(R.id.iv_photo);
            mIvDelete = view.findViewById(R.id.iv_delete);
            mTvProgress = view.findViewById(R.id.tv_progress);
            mTvAbnormal = view.findViewById(R.id.tv_abnormal);
            mIvAbandon = view.findViewById(R.id.iv_abandon);
            mTvEdit = view.findViewById(R.id.tv_edit);
        }
    }

    /**
     * Only stores the flag. Nothing is rebound, so the change takes effect at the next bind.
     */
    public void setNoAdd(boolean noAdd) {
        isNoAdd = noAdd;
    }


    /**
     * Non-static inner class that builds the remark dialog body: a padded vertical layout holding
     * a single EditText, 200 dp tall, with a bottom border.
     */
    class QMAutoTestDialogBuilder extends QMUIDialog.AutoResizeDialogBuilder {
        /**
         * Created in onBuildContent, so it stays null until the dialog content is built.
         */
        private EditText mEditText;
        private Context mContext;
        /**
         * Existing remark used to prefill the field. It is read only when the content is built.
         */
        private String mHolderMsg;

        public QMAutoTestDialogBuilder(Context context) {
            super(context);
            this.mContext = context;
        }

        public EditText getEditText() {
            return mEditText;
        }

        public void setHodlerMsg(String holderMsg) {
            mHolderMsg = holderMsg;
        }

        @Override
        public View onBuildContent(QMUIDialog dialog, ScrollView parent) {
            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            // FrameLayout parameters are used because the layout goes into the dialog's
            // ScrollView, which is a FrameLayout.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(layoutParams);

            int padding = QMUIDisplayHelper.dp2px(mContext, 20);
            layout.setPadding(padding, padding, padding, padding);

            mEditText = new EditText(mContext);
            Drawable editTextBackground = QMUIResHelper.getAttrDrawable(mContext, R.attr.qmui_list_item_bg_with_border_bottom);
            // Swaps in the bottom-border list background while keeping the EditText's existing
            // padding.
            QMUIViewHelper.setBackgroundKeepingPadding(mEditText, editTextBackground);
            mEditText.setHint("请输入备注");
            LinearLayout.LayoutParams editTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, QMUIDisplayHelper.dpToPx(200));
            editTextLayoutParams.bottomMargin = QMUIDisplayHelper.dp2px(mContext, 15);
            mEditText.setLayoutParams(editTextLayoutParams);
            // Only a non-empty remark is prefilled. Otherwise the hint stays visible.
            if (ObjectUtils.isNotEmpty(mHolderMsg)) {
                mEditText.setText(mHolderMsg);
            }
            layout.addView(mEditText);
            return layout;
        }

    }


}
