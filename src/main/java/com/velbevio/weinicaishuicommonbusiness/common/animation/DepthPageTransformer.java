/*
 * Page transformer for ViewPager: position -1 is fully off to the left, 0 is centred and 1 is
 * fully off to the right.
 */
package com.velbevio.weinicaishuicommonbusiness.common.animation;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * ViewPager 翻页动画：向左滑出的页面照常移动，右侧进入的页面淡入并由小变大
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        // Pages beyond one width on either side are hidden.
        if (position < -1) {
            view.setAlpha(0f);
        } else if (position <= 0) {
            view.setAlpha(1f);
            view.setTranslationX(0f);
            view.setScaleX(1f);
            view.setScaleY(1f);
        } else if (position <= 1) {
            view.setAlpha(1 - position);
            // Cancels the pager's own slide, so the entering page stays in place while it fades
            // and grows. At position 0.5: alpha 0.5, scale 0.75 + 0.25 * 0.5 = 0.875, and a shift
            // of minus half the page width.
            view.setTranslationX(pageWidth * -position);
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else {
            view.setAlpha(0f);
        }
    }
}
