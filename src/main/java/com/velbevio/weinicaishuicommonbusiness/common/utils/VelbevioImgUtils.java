/*
 * Loads images by URL through Glide, either into an ImageView with placeholder and error drawables
 * or into a callback. Each request is bound to the given Context through Glide.with.
 */
package com.velbevio.weinicaishuicommonbusiness.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Glide 加载图片
 */
public class VelbevioImgUtils {

    public interface ImgCallBack {
        void onResult(Drawable drawable);
    }

    public static void loadImgWithPalcelholder(Context context, String url, int placeholder, int error, ImageView imageView) {
        // placeholder shows while loading, and error replaces it if the load fails; both are
        // drawable resource ids.
        Glide.with(context).load(url)
                .apply(new RequestOptions().placeholder(placeholder).error(error))
                .into(imageView);
    }

    public static void loadImgWithPalcelholder(Context context, String url, int placeholder, ImageView imageView) {
        Glide.with(context).load(url)
                .apply(new RequestOptions().placeholder(placeholder))
                .into(imageView);
    }

    /**
     * 加载完成后把图片交给 callBack
     */
    public static void loadImgCallBack(Context context, String url, ImgCallBack callBack) {
        // A SimpleTarget without a size asks for the original image size. Only onResourceReady is
        // overridden, so a failed load never reaches callBack.
        Glide.with(context).load(url).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                callBack.onResult(resource);
            }
        });
    }
}
