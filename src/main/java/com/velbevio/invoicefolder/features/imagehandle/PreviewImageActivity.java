/*
 * Builds a list of Media pages for a ViewPager and shows the current page as "n/total". The pages
 * come from the "extra:image_list" of ImageEven items if there is one, or else from the single
 * imgUrl. The start page is "extra:select_position", or else the first list item whose path equals
 * imgUrl, or else 0.
 */
package com.velbevio.invoicefolder.features.imagehandle;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ObjectUtils;
import com.velbevio.invoicefolder.R;
import com.velbevio.invoicefolder.features.imagehandle.bean.Media;
import com.velbevio.invoicefolder.features.imgmanage.adapter.MediaPagerAdapter;
import com.velbevio.weinicaishuicommonbusiness.common.base.BaseActivity;
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven;

import java.util.ArrayList;

/**
 * 图片预览：按 extra:image_list 翻页，从 extra:select_position（或 imgUrl 所在位置）开始；没有列表时只显示 imgUrl
 */
public class PreviewImageActivity extends BaseActivity {

    /**
     * Filled once in init and given to MediaPagerAdapter, which reads this same list.
     */
    private ArrayList<Media> mMedias = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview_image;
    }

    @Override
    protected void init(Bundle savedInstanceState, View rootView) {
        String imgUrl = getIntent().getStringExtra("imgUrl");
        String imgThumbUrl = getIntent().getStringExtra("imgThumbUrl");
        ArrayList<ImageEven> imageList = getIntent().getParcelableArrayListExtra("extra:image_list");
        // -1 means the caller chose no position, which lets the imgUrl match below pick one.
        int position = getIntent().getIntExtra("extra:select_position", -1);

        if (ObjectUtils.isNotEmpty(imageList)) {
            for (int i = 0; i < imageList.size(); i++) {
                ImageEven imageEven = imageList.get(i);
                // 翻页时会预加载相邻页，列表页不显示加载框
                mMedias.add(createMedia(imageEven.imagePath, thumbUrl(imageEven.imagePath, imageEven.imageThumbUrl),
                        imageEven.isAbandoned == 1 || imageEven.recognitionError == 1, false));
                // Matches only while position is still -1, so the first equal path wins; for paths
                // [a, b, c] with imgUrl b and no position, the pager opens on index 1 and shows
                // "2/3".
                if (position == -1 && ObjectUtils.isNotEmpty(imgUrl) && imgUrl.equals(imageEven.imagePath)) {
                    position = i;
                }
            }
        } else if (ObjectUtils.isNotEmpty(imgUrl)) {
            // A single image is never marked void and shows the loading indicator, unlike the list
            // pages.
            mMedias.add(createMedia(imgUrl, thumbUrl(imgUrl, imgThumbUrl), false, true));
        }
        // With no match, or with no images at all, the pager starts on the first page.
        if (position < 0) {
            position = 0;
        }

        TextView tvIndex = findViewById(R.id.tv_index);
        ViewPager vpPreview = findViewById(R.id.vp_preview);
        vpPreview.setAdapter(new MediaPagerAdapter(getSupportFragmentManager(), mMedias));
        vpPreview.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The ViewPager position is 0-based, so 1 is added for the label.
                tvIndex.setText((position + 1) + "/" + mMedias.size());
            }
        });
        vpPreview.setCurrentItem(position);
        // The label is set here directly as well, since the listener may not fire for the starting
        // page; with no pages it stays empty.
        tvIndex.setText(mMedias.isEmpty() ? "" : (position + 1) + "/" + mMedias.size());
    }

    /**
     * 缩略图与原图相同时不先显示缩略图
     */
    private String thumbUrl(String path, String thumbUrl) {
        // The comparison also holds for two nulls, so the result is null when neither URL is
        // given.
        return ObjectUtils.equals(path, thumbUrl) ? null : thumbUrl;
    }

    private Media createMedia(String path, String thumbUrl, boolean abandoned, boolean showLoading) {
        Media media = new Media();
        media.setPath(path);
        media.setImageThumbUrl(thumbUrl);
        media.setAbandoned(abandoned);
        media.setShowLoading(showLoading);
        return media;
    }
}
