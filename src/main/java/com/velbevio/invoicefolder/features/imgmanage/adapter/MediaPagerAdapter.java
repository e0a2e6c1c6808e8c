/*
 * Supplies one new ImageFragment per Media. Because getItemPosition returns POSITION_NONE, every
 * page is rebuilt after notifyDataSetChanged.
 */
package com.velbevio.invoicefolder.features.imgmanage.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velbevio.invoicefolder.features.imagehandle.bean.Media;
import com.velbevio.invoicefolder.features.imgmanage.ImageFragment;

import java.util.List;

/**
 * 每页一个 ImageFragment；notifyDataSetChanged 后重建页面，显示 Media 的新状态
 */
public class MediaPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Holds the caller's list itself, so changes the caller makes to it appear once
     * notifyDataSetChanged runs.
     */
    private final List<Media> mMedias;

    public MediaPagerAdapter(FragmentManager fm, List<Media> medias) {
        super(fm);
        mMedias = medias;
    }

    @Override
    public Fragment getItem(int position) {
        return ImageFragment.newInstance(mMedias.get(position));
    }

    @Override
    public int getCount() {
        // A null list counts as no pages instead of failing.
        return mMedias == null ? 0 : mMedias.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager destroy and recreate all of its fragments
        // on each data change.
        return POSITION_NONE;
    }
}
