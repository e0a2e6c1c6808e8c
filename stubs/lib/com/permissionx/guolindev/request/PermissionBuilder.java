// Stand-in for PermissionX's PermissionBuilder (com.permissionx.guolindev): splits the already granted permissions from the rest and asks the system for those.
package com.permissionx.guolindev.request;

import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import com.permissionx.guolindev.callback.RequestCallback;

import java.util.ArrayList;
import java.util.List;

public class PermissionBuilder {
    private static final String FRAGMENT_TAG = "PermissionX.InvisibleFragment";

    private final FragmentActivity mActivity;
    private final List<String> mPermissions;

    public PermissionBuilder(FragmentActivity activity, List<String> permissions) {
        mActivity = activity;
        mPermissions = permissions;
    }

    /**
     * Unlike PermissionX, this only checks and asks: nothing here explains a request to the user
     * first, or sends the user to the settings for a permission denied for good.
     */
    public void request(RequestCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> toAsk = new ArrayList<>();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                toAsk.add(permission);
            }
        }
        if (toAsk.isEmpty()) {
            callback.onResult(true, granted, new ArrayList<>());
            return;
        }
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        InvisibleFragment fragment = (InvisibleFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new InvisibleFragment();
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        }
        fragment.request(granted, toAsk, callback);
    }
}
