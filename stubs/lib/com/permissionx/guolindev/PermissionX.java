// Stand-in for PermissionX (com.permissionx.guolindev), for support-library activities: asks the system for runtime permissions.
package com.permissionx.guolindev;

import android.support.v4.app.FragmentActivity;

import com.permissionx.guolindev.request.PermissionBuilder;

import java.util.Arrays;
import java.util.List;

public class PermissionX {

    /**
     * This stub takes only activities; PermissionX also offers init(Fragment).
     */
    public static PermissionMediator init(FragmentActivity activity) {
        return new PermissionMediator(activity);
    }

    public static class PermissionMediator {
        private final FragmentActivity mActivity;

        PermissionMediator(FragmentActivity activity) {
            mActivity = activity;
        }

        public PermissionBuilder permissions(String... permissions) {
            return permissions(Arrays.asList(permissions));
        }

        public PermissionBuilder permissions(List<String> permissions) {
            return new PermissionBuilder(mActivity, permissions);
        }
    }
}
