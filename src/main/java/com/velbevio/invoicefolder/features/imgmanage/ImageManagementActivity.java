/*
 * Lets the user browse a reimbursement's invoice images, see each image's exceptions as fetched
 * from the server, and void or restore it. mImageEvenList feeds both the horizontal thumbnail
 * adapter and, through initImgListView, a parallel Media list for the ViewPager, so the single
 * index mSelectPosition addresses all three. Selecting by thumbnail or by swiping goes through
 * changeItemView, which records the bill id and calls getData. The response fills the exception
 * panel and calls setAbandonedView, which sets mIsAbandoned and the void/restore bar. Void and
 * restore clicks go to updateBillDelStatus, and updateImgRecognize then copies the new state onto
 * the thumbnail item and its Media.
 */
package com.velbevio.invoicefolder.features.imgmanage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.lzy.okgo.model.Response;
import com.velbevio.invoicefolder.R;
import com.velbevio.invoicefolder.features.imagehandle.bean.Media;
import com.velbevio.invoicefolder.features.imgmanage.adapter.HorPhotoAdapter;
import com.velbevio.invoicefolder.features.imgmanage.adapter.MediaPagerAdapter;
import com.velbevio.invoicefolder.features.imgmanage.adapter.UnusualAdapter;
import com.velbevio.invoicefolder.features.other.IdentifyResultsActivity;
import com.velbevio.weinicaishuicommonbusiness.common.animation.DepthPageTransformer;
import com.velbevio.weinicaishuicommonbusiness.common.api.VelbevioAPI;
import com.velbevio.weinicaishuicommonbusiness.common.base.BaseActivity;
import com.velbevio.weinicaishuicommonbusiness.common.bean.Reimbursement;
import com.velbevio.weinicaishuicommonbusiness.common.bean.UnusualBean;
import com.velbevio.weinicaishuicommonbusiness.common.callback.DialogCallback;
import com.velbevio.weinicaishuicommonbusiness.common.callback.LzyResponse;
import com.velbevio.weinicaishuicommonbusiness.common.config.VelbevioConfig;
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片管理界面
 */
public class ImageManagementActivity extends BaseActivity implements View.OnClickListener {

    Toolbar mCommonToolbar;
    TextView mTvName;
    TextView mTvUnusualDesc;
    RecyclerView mRecUnusual;
    RecyclerView mRecPhoto;
    PhotoView mIvOriginal;
    TextView mTvCancellation;
    TextView mTvEffective;
    /**
     * Must be non-null and hold the entry at mFirstSelectedPosition before init runs, since init
     * indexes it directly. In init, lists is pointed at this same object.
     */
    public ArrayList<ImageEven> mImageEvenList;

    /**
     * Shown as the toolbar title when it is non-empty.
     */
    public String mAapplyReimbNo;
    /**
     * Sent as reimbId with each exception request and passed on to IdentifyResultsActivity.
     */
    public String mReimbursementId;


    private HorPhotoAdapter mHorPhotoAdapter;
    /**
     * State of the selected bill. 0 and 1 select the two styles of the void/restore bar, 999 hides
     * the bar, and other values leave the bar unchanged. It is set by setAbandonedView and flipped
     * by updateBillDelStatus.
     */
    private int mIsAbandoned;
    private String mSelectBillId;
    private UnusualAdapter mUnusualAdapter;
    public int mFirstSelectedPosition;
    /**
     * Shared index into mImageEvenList, the thumbnail adapter's data and mediaArrayList, which are
     * built in the same order.
     */
    private int mSelectPosition;
    private List<ImageEven> lists = new ArrayList<>();
    LinearLayout llBottom;
    FrameLayout flEp;
    TextView mTvSpread;
    TextView mTvEp;
    private MediaPagerAdapter mediaPagerAdapter;
    ViewPager vpImgList;
    /**
     * One Media per ImageEven, in the same order, so a pager position equals a thumbnail position.
     */
    private ArrayList<Media> mediaArrayList;
    boolean mIsSpread;//是否已展开
    /**
     * When non-null with a reimbStatus other than "1" and app type 4, setAbandonedView leaves the
     * bar untouched. When null, it has no effect.
     */
    public Reimbursement mReimbursement;
    /**
     * When true, setAbandonedView never shows the bar, although it can still hide it.
     */
    public boolean isPass = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_management;
    }

    @Override
    protected void init(Bundle savedInstanceState, View rootView) {
        // Runs first so that anything it injects is in place before the fields below are read.
        ARouter.getInstance().inject(this);
        mTvName = findViewById(R.id.tv_name);
        mTvSpread = findViewById(R.id.tv_spread);
        mTvUnusualDesc = findViewById(R.id.tv_unusual_desc);
        mTvEp = findViewById(R.id.tv_ep);
        mTvCancellation = findViewById(R.id.tv_cancellation);
        mTvEffective = findViewById(R.id.tv_effective);
        mCommonToolbar = findViewById(R.id.common_toolbar);
        mRecUnusual = findViewById(R.id.rec_unusual);
        mRecPhoto = findViewById(R.id.rec_photo);
        mIvOriginal = findViewById(R.id.iv_original);
        llBottom = findViewById(R.id.ll_bottom);
        vpImgList = findViewById(R.id.vp_img_list);
        flEp = findViewById(R.id.fl_ep);


        findViewById(R.id.tv_sub).setOnClickListener(this);
        mTvCancellation.setOnClickListener(this);
        mTvEffective.setOnClickListener(this);
        mTvSpread.setOnClickListener(this);
        // Both names then refer to one list, so isSelect flags set through either are seen by the
        // adapter's items. An out-of-range mFirstSelectedPosition throws here.
        lists = mImageEvenList;
        mSelectPosition = mFirstSelectedPosition;
        lists.get(mSelectPosition).isSelect = true;

        if (!ObjectUtils.isEmpty(mAapplyReimbNo)) {
            mTvName.setText(mAapplyReimbNo);
        }

        mCommonToolbar.setNavigationOnClickListener(view -> {
            finish();
        });
        mRecUnusual.setLayoutManager(new LinearLayoutManager(this));
        mUnusualAdapter = new UnusualAdapter(this);
        mRecUnusual.setAdapter(mUnusualAdapter);
        LinearLayoutManager photoLayoutManager = new LinearLayoutManager(this);
        photoLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecPhoto.setLayoutManager(photoLayoutManager);
        mHorPhotoAdapter = new HorPhotoAdapter(this);
        mRecPhoto.setAdapter(mHorPhotoAdapter);
        mHorPhotoAdapter.setDatas(mImageEvenList);
        mHorPhotoAdapter.setOnItemClickListener((data, position) -> {
            vpImgList.setCurrentItem(position);
            changeItemView(data, position);
        });

        Glide
                .with(mContext)
                .load(mImageEvenList.get(mFirstSelectedPosition).imagePath)
                .into(mIvOriginal);

        // An empty bill id marks the image as not recognised. The getData call at the end of init
        // then returns without a request.
        mSelectBillId = mImageEvenList.get(mFirstSelectedPosition).billId;
        if (ObjectUtils.isEmpty(mSelectBillId)) {
            mTvEp.setText("未识别");
            mTvEp.setVisibility(View.VISIBLE);
        }

        // mediaArrayList must exist before any getData response arrives, because
        // updateImgRecognize indexes it from that callback.
        initImgListView();
        getData();
    }

    /**
     * The old item's flag is cleared through the previous mSelectPosition before the index is
     * overwritten. Going from 0 to 2 sets item 0 to false and item 2 to true, while swapping the
     * first two lines would leave item 0 selected.
     */
    private void changeItemView(ImageEven data, int position) {
        lists.get(mSelectPosition).isSelect = false;
        mSelectPosition = position;
        data.isSelect = true;
        mSelectBillId = data.billId;
        Glide
                .with(mContext)
                .load(data.imagePath)
                .into(mIvOriginal);
        // An empty billId means the image was not recognised. No request is made, so the list is
        // refreshed, the void/restore bar hidden and the panel collapsed here. Otherwise getData
        // refreshes the thumbnails in its callback.
        if (ObjectUtils.isEmpty(mSelectBillId)) {
            mTvEp.setText("未识别");
            mTvEp.setVisibility(View.VISIBLE);
            mRecUnusual.setVisibility(View.GONE);
            hiddenBottom();
            mTvUnusualDesc.setText("异常描述");
            mHorPhotoAdapter.notifyDataSetChanged();
            if (mIsSpread) {
                scaleExceptionInfo();
            }
            return;
        }
        mTvEp.setVisibility(View.GONE);
        getData();
    }

    private void initImgListView() {
        mediaArrayList = new ArrayList<>();

        for (int i = 0; i < mImageEvenList.size(); i++) {
            ImageEven imageEven = mImageEvenList.get(i);
            Media media = new Media();
            media.setPath(imageEven.imagePath);
            media.setShowLoading(false);
            mediaArrayList.add(media);
            // A page counts as voided if either flag is 1. For example, isAbandoned 0 with
            // recognitionError 1 still gets setAbandoned(true), so ImageFragment shows its
            // cancellation label.
            if (imageEven.isAbandoned == 1 || imageEven.recognitionError == 1) {
                media.setAbandoned(true);
            } else {
                media.setAbandoned(false);
            }
        }

        mediaPagerAdapter = new MediaPagerAdapter(getSupportFragmentManager(), mediaArrayList);
        vpImgList.setAdapter(mediaPagerAdapter);
        vpImgList.setPageTransformer(true, new DepthPageTransformer());

        // Each swipe is routed to updateThumbnailView, so the strip, the preview and the exception
        // data follow the pager.
        vpImgList.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateThumbnailView(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Opens the pager on the entry image.
        vpImgList.setCurrentItem(mFirstSelectedPosition);
    }

    /**
     * 更新所有缩略图状态
     */
    private void updateThumbnailView(int position) {
        // Keeps the selected thumbnail in view, then reuses changeItemView with the adapter's item
        // at the same index.
        mRecPhoto.scrollToPosition(position);
        changeItemView(mHorPhotoAdapter.getDatas().get(position), position);

    }

    private void getData() {

        // With no bill id, the exception list is cleared and the bar hidden, and no request is
        // sent.
        if (ObjectUtils.isEmpty(mSelectBillId)) {
            mUnusualAdapter.clear();
            mUnusualAdapter.notifyDataSetChanged();
            hiddenBottom();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("billId", mSelectBillId);
        map.put("reimbId", mReimbursementId);


        // The endpoint URL is read from SPUtils under a fixed key, so it must already have been
        // stored there.
        VelbevioAPI.billExceptionsUrl(this, SPUtils.getInstance().getString("bill_exceptions_url"), map, new DialogCallback<LzyResponse<UnusualBean>>() {
            @Override
            public void onSuccess(Response<LzyResponse<UnusualBean>> response) {
                // errorInfo reaches the adapter even when empty. A non-empty list of 3 puts "(3)"
                // in the header and opens the panel. An empty list closes the panel and shows the
                // no-exception label instead.
                mUnusualAdapter.setDatas(response.body().info.errorInfo);

                if (ObjectUtils.isNotEmpty(response.body().info.errorInfo)) {
                    mTvUnusualDesc.setText("异常描述(" + response.body().info.errorInfo.size() + ")");
                    mTvEp.setVisibility(View.GONE);
                    mRecUnusual.setVisibility(View.VISIBLE);
                    setAbandonedView(response);
                    if (!mIsSpread) {
                        spreadExceptionInfo();
                    }
                } else {
                    if (mIsSpread) {
                        scaleExceptionInfo();
                    }
                    mTvUnusualDesc.setText("异常描述");
                    mTvEp.setVisibility(View.VISIBLE);
                    mTvEp.setText("没有发现异常");
                    setAbandonedView(response);
                }
                // mIsAbandoned is written to the selected item even when setAbandonedView returned
                // early. In that case it holds the item's own value.
                mHorPhotoAdapter.getDatas().get(mSelectPosition).isAbandoned = mIsAbandoned;
                mHorPhotoAdapter.notifyDataSetChanged();
            }
        });
    }

    private void hiddenBottom() {
        llBottom.setVisibility(View.GONE);
    }

    private void setAbandonedView(Response<LzyResponse<UnusualBean>> response) {
        // Under these conditions, app type 4 with a reimbursement whose status is not "1", the
        // bar and the thumbnail state are left as they were; mIsAbandoned takes the selected
        // item's state.
        if (ObjectUtils.isNotEmpty(mReimbursement)
                && !"1".equals(mReimbursement.reimbStatus)
                && 4 == VelbevioConfig.getAppType()) {
            mIsAbandoned = mHorPhotoAdapter.getDatas().get(mSelectPosition).isAbandoned;
            return;
        }

        // 0 styles the void button as active, and 1 styles the restore button as active. Either
        // value shows the bar unless isPass is set.
        mIsAbandoned = response.body().info.isAbandoned;
        if (mIsAbandoned == 0) {
            mTvCancellation.setText("作废此票");
            mTvCancellation.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent));
            mTvCancellation.setTextColor(mContext.getResources().getColor(R.color.white));
            mTvEffective.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            mTvEffective.setTextColor(mContext.getResources().getColor(R.color.sub_text_color));
            if (!isPass) {
                showBottom();
            }
        } else if (mIsAbandoned == 1) {
            mTvCancellation.setText("此票已作废");
            mTvCancellation.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            mTvCancellation.setTextColor(mContext.getResources().getColor(R.color.sub_text_color));
            mTvEffective.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent));
            mTvEffective.setTextColor(mContext.getResources().getColor(R.color.white));
            if (!isPass) {
                showBottom();
            }
        } else if (mIsAbandoned == 999) {
            hiddenBottom();
        }


        // Runs only when the server's value was applied. The early return above skips it.
        updateImgRecognize();
    }

    private void showBottom() {
        llBottom.setVisibility(View.VISIBLE);
    }

    /**
     * 更新是否识别状态
     */
    private void updateImgRecognize() {
        // Copies mIsAbandoned onto the selected thumbnail item. Because this runs after
        // setAbandonedView, a recognitionError of 1 hides the bar even if it was just shown.
        ImageEven imageEven = mHorPhotoAdapter.getDatas().get(mSelectPosition);
        imageEven.isAbandoned = mIsAbandoned;

        if (imageEven.recognitionError == 1) {
            hiddenBottom();
        }


        mHorPhotoAdapter.notifyDataSetChanged();
        Media media = mediaArrayList.get(mSelectPosition);
        // Uses the same either-flag rule as initImgListView, so the page label matches the
        // thumbnail after a change.
        if (imageEven.isAbandoned == 1 || imageEven.recognitionError == 1) {
            media.setAbandoned(true);
        } else {
            media.setAbandoned(false);
        }
        mediaPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_sub) {
            // Does nothing while the strip is empty. Otherwise it passes a copy of the whole list,
            // the selected index and the reimbursement id.
            if (ObjectUtils.isEmpty(mHorPhotoAdapter.getDatas())) {
                return;
            }
            ArrayList<ImageEven> imageList = new ArrayList<>();
            imageList.addAll(mHorPhotoAdapter.getDatas());
            Intent intent = new Intent(mContext, IdentifyResultsActivity.class);
            intent.putExtra("extra:image_list", imageList);
            intent.putExtra("extra:select_position", mSelectPosition);
            intent.putExtra("extra:reimb_id", mReimbursementId);
            startActivity(intent);

        } else if (id == R.id.tv_cancellation) {
            // Voiding is ignored when the bill is already 1 and sends status 2. Restoring is
            // ignored when the bill is already 0 and sends status 0. With 999, both buttons send.
            if (mIsAbandoned == 1) {
                return;
            }
            updateBillDelStatus(2);

        } else if (id == R.id.tv_effective) {
            if (mIsAbandoned == 0) {
                return;
            }
            updateBillDelStatus(0);

        } else if (id == R.id.tv_spread) {
            if (mIsSpread) {
                scaleExceptionInfo();
            } else {
                spreadExceptionInfo();
            }
        }

    }

    /**
     * 展开异常信息
     */
    private void spreadExceptionInfo() {
        flEp.setVisibility(View.VISIBLE);
        // mIsSpread is the only record of whether the panel is open; the toggle label and
        // callers read it.
        mIsSpread = true;
        mTvSpread.setText("收缩");

    }

    /**
     * 收缩异常信息
     */
    private void scaleExceptionInfo() {
        flEp.setVisibility(View.GONE);
        mIsSpread = false;
        mTvSpread.setText("展开");
    }

    private void updateBillDelStatus(int status) {
        Map<String, Object> map = new HashMap<>();
        // The status goes to the server as a string, for example "2" when voiding.
        map.put("status", "" + status);
        map.put("billId", mSelectBillId);
        VelbevioAPI.updateBillDelStatusUrl(
                this,
                SPUtils.getInstance().getString("update_bill_del_status_url"),
                map, new DialogCallback<LzyResponse<Object>>(ImageManagementActivity.this) {

                    @Override
                    public void onSuccess(Response<LzyResponse<Object>> response) {
                        showToast();
                        // On success, the local state flips from 0 to 1 or from 1 to 0 without
                        // reading the response body. Any other value keeps its styling, and
                        // updateImgRecognize still writes it to the selected item.
                        if (mIsAbandoned == 0) {
                            mTvCancellation.setText("此票已作废");
                            mTvCancellation.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                            mTvCancellation.setTextColor(mContext.getResources().getColor(R.color.sub_text_color));
                            mTvEffective.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent));
                            mTvEffective.setTextColor(mContext.getResources().getColor(R.color.white));
                            mIsAbandoned = 1;
                        } else if (mIsAbandoned == 1) {
                            mTvCancellation.setText("作废此票");
                            mTvCancellation.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent));
                            mTvCancellation.setTextColor(mContext.getResources().getColor(R.color.white));
                            mTvEffective.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                            mTvEffective.setTextColor(mContext.getResources().getColor(R.color.sub_text_color));
                            mIsAbandoned = 0;
                        }
                        updateImgRecognize();
                    }
                });
    }
}
