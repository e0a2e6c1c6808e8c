/*
 * Shows one reimbursement's images as a horizontal thumbnail strip, with the chosen image's
 * recognition result in a bridged web view below it. The image list, start position and
 * reimbursement id come from the intent. init wires the toolbar, the web view and the adapter,
 * then calls select for the start position. select is the one path for every change of selection,
 * from init and from thumbnail clicks: it moves the isSelect flag, then shows either the
 * placeholder text or the result page.
 */
package com.velbevio.invoicefolder.features.other;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.velbevio.invoicefolder.R;
import com.velbevio.invoicefolder.features.imgmanage.adapter.HorPhotoAdapter;
import com.velbevio.weinicaishuicommonbusiness.BaseCommonApp;
import com.velbevio.weinicaishuicommonbusiness.common.base.BaseActivity;
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven;

import java.util.List;

/**
 * 识别结果：缩略图切换图片，下方网页显示所选票据的识别结果（my_reimb_bill_result_url）
 */
public class IdentifyResultsActivity extends BaseActivity {

    private List<ImageEven> mImageList;
    private HorPhotoAdapter mHorPhotoAdapter;
    private BridgeWebView mJsWebview;
    private TextView mTvEp;
    private String mReimbId;
    /**
     * Index into mImageList of the image on show; select reads it as the old selection before
     * overwriting it.
     */
    private int mSelectPosition;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_identify_results;
    }

    @Override
    protected void init(Bundle savedInstanceState, View rootView) {
        mImageList = getIntent().getParcelableArrayListExtra("extra:image_list");
        mSelectPosition = getIntent().getIntExtra("extra:select_position", 0);
        mReimbId = getIntent().getStringExtra("extra:reimb_id");

        Toolbar commonToolbar = findViewById(R.id.common_toolbar);
        commonToolbar.setNavigationOnClickListener(v -> finish());
        mTvEp = findViewById(R.id.tv_ep);
        mJsWebview = findViewById(R.id.js_webview);
        mJsWebview.getSettings().setJavaScriptEnabled(true);
        mJsWebview.getSettings().setDomStorageEnabled(true);
        mJsWebview.setDefaultHandler(new DefaultHandler());
        mJsWebview.setWebViewClient(new BridgeWebViewClient(mJsWebview));
        // Lets the page ask for a logout: BaseCommonApp.logout first answers the page through
        // function, then returns to the login screen.
        mJsWebview.registerHandler("MS_AppLogout", (data, function) -> {
            Log.e("data", data);
            BaseCommonApp.getInstance().logout(data, function);
        });

        RecyclerView recPhoto = findViewById(R.id.rec_photo);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recPhoto.setLayoutManager(layoutManager);
        mHorPhotoAdapter = new HorPhotoAdapter(this);
        recPhoto.setAdapter(mHorPhotoAdapter);
        mHorPhotoAdapter.setDatas(mImageList);
        mHorPhotoAdapter.setOnItemClickListener((data, position) -> select(position));
        recPhoto.scrollToPosition(mSelectPosition);
        // Runs select with the start index itself, so the clear and set steps hit the same item
        // and the first result loads at once.
        select(mSelectPosition);
    }

    private void select(int position) {
        // The adapter holds this same list (setDatas keeps the reference), so moving the flag and
        // calling notifyDataSetChanged redraws both the old and the new thumbnail.
        mImageList.get(mSelectPosition).isSelect = false;
        mSelectPosition = position;
        ImageEven imageEven = mImageList.get(position);
        imageEven.isSelect = true;
        mHorPhotoAdapter.notifyDataSetChanged();
        // An image with an empty billId has no recognition result, so the web view is hidden and
        // no page is loaded.
        if (ObjectUtils.isEmpty(imageEven.billId)) {
            mTvEp.setText("未识别");
            mTvEp.setVisibility(View.VISIBLE);
            mJsWebview.setVisibility(View.GONE);
            return;
        }
        mTvEp.setVisibility(View.GONE);
        mJsWebview.setVisibility(View.VISIBLE);
        // Appends both ids with '&': a stored setting S becomes S&reimbId=R&billId=B.
        mJsWebview.loadUrl(SPUtils.getInstance().getString("my_reimb_bill_result_url")
                + "&reimbId=" + mReimbId + "&billId=" + imageEven.billId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mJsWebview.destroy();
    }
}
