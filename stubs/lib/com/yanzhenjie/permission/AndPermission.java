// Stand-in for AndPermission (com.yanzhenjie.permission): the served 2.0.2 is built on AndroidX and its
// request dialog cannot run beside the support library, so runtime permissions are asked here through
// the PermissionX stand-in's request (support-library activities) or only checked (other activities).
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.permissionx.guolindev.PermissionX;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndPermission {

    public static Options with(Activity activity) {
        return new Options(activity);
    }

    public static class Options {
        private final Activity mActivity;

        Options(Activity activity) {
            mActivity = activity;
        }

        public Request runtime() {
            return new Request(mActivity);
        }
    }

    public static class Request {
        private final Activity mActivity;
        private List<String> mPermissions = new ArrayList<>();
        private Action<List<String>> mGranted;
        private Action<List<String>> mDenied;

        Request(Activity activity) {
            mActivity = activity;
        }

        public Request permission(String... permissions) {
            mPermissions = Arrays.asList(permissions);
            return this;
        }

        public Request onGranted(Action<List<String>> granted) {
            mGranted = granted;
            return this;
        }

        public Request onDenied(Action<List<String>> denied) {
            mDenied = denied;
            return this;
        }

        public void start() {
            if (mActivity instanceof FragmentActivity) {
                PermissionX.init((FragmentActivity) mActivity).permissions(mPermissions)
                        .request((allGranted, grantedList, deniedList) -> answer(allGranted ? grantedList : deniedList, allGranted));
                return;
            }
            List<String> denied = new ArrayList<>();
            for (String permission : mPermissions) {
                if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
            answer(denied.isEmpty() ? mPermissions : denied, denied.isEmpty());
        }

        private void answer(List<String> permissions, boolean granted) {
            (granted ? mGranted : mDenied).onAction(permissions);
        }
    }
}
