/*
 * Shows one Media as a zoomable image page. newInstance packs the Media into the argument Bundle,
 * onCreate reads it back into the media field, and initView uses that field to choose a thumbnail
 * or full-size source, set the voided label and wire a tap-to-close handler. The media field must
 * be filled in onCreate before initView reads it. loadImg also reads it, to decide whether a
 * loading dialog wraps each image request.
 */
package com.velbevio.invoicefolder.features.imgmanage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.cydavio.library.mvp.BaseMvpFragment;
import com.velbevio.invoicefolder.R;
import com.velbevio.invoicefolder.features.imagehandle.bean.Media;
import com.velbevio.invoicefolder.features.imgmanage.contract.ImageContract;
import com.velbevio.invoicefolder.features.imgmanage.presenter.ImagePresenter;
import com.velbevio.weinicaishuicommonbusiness.common.utils.VelbevioImgUtils;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

/**
 * 图片浏览
 */
public class ImageFragment extends BaseMvpFragment<ImageContract.View, ImagePresenter> implements ImageContract.View {

    /**
     * Bundle key shared by newInstance, which writes the Media, and onCreate, which reads it back.
     */
    private static final String ARGS_MEDIA = "args_media";
    private Media media;
    ImageViewTouch ivImg;
    TextView tvStatusCancellation, tvOriginal;
    Unbinder unbinder;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_img;
    }

    /**
     * The Media travels in the arguments rather than a constructor field so the framework can
     * restore it when it recreates the fragment. Media must be Parcelable for putParcelable.
     */
    public static ImageFragment newInstance(Media media) {
        Bundle args = new Bundle();
        args.putParcelable(ARGS_MEDIA, media);
        ImageFragment fragment = new ImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fails fast when the fragment was built without newInstance, because initView cannot work
        // without media.
        if (getArguments() == null) {
            throw new RuntimeException("Must pass arguments to Media Fragments!");
        }

        media = getArguments().getParcelable(ARGS_MEDIA);
    }

    @Override
    public ImagePresenter createPresenter() {
        return new ImagePresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initVariable() {

    }

    @Override
    protected void initView(View view) {
        ivImg = view.findViewById(R.id.iv_img);
        ivImg.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        tvOriginal = view.findViewById(R.id.tv_original);
        tvStatusCancellation = view.findViewById(R.id.tv_status_cancellation);

        // With a thumbnail URL, the thumbnail loads first and the original button appears. Tapping
        // the button hides it (INVISIBLE keeps its space) and loads media.getPath() into the same
        // view. Without a thumbnail URL, the full path loads at once and the button stays hidden.
        if (ObjectUtils.isNotEmpty(media.getImageThumbUrl())) {
            tvOriginal.setVisibility(View.VISIBLE);
            tvOriginal.setOnClickListener(v -> {
                tvOriginal.setVisibility(View.INVISIBLE);
                loadImg(media.getPath());
            });
            loadImg(media.getImageThumbUrl());
        } else {
            tvOriginal.setVisibility(View.INVISIBLE);
            loadImg(media.getPath());
        }
        if (media.isAbandoned()) {
            tvStatusCancellation.setVisibility(View.VISIBLE);
        } else {
            tvStatusCancellation.setVisibility(View.GONE);
        }

        // A tap closes whichever activity is on top, which is the host only while the host is in
        // front.
        ivImg.setOnClickListener(v -> {
            ActivityUtils.getTopActivity().finish();
        });
    }

    /**
     * isShowLoading is read before the request and again in the callback, so the dialog is
     * dismissed only if it was shown. ImageManagementActivity builds every Media with the flag
     * false, so its pages load without the dialog.
     */
    private void loadImg(String imageUrl) {
        if (media.isShowLoading()) {
            showLoadingDialog("图片加载中...");
        }
        VelbevioImgUtils.loadImgCallBack(getContext(), imageUrl, drawable -> {
            ivImg.setImageDrawable(drawable);
            if (media.isShowLoading()) {
                dissmissLoadingDialog();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife binding made in onCreateView.
        unbinder.unbind();
    }
}
