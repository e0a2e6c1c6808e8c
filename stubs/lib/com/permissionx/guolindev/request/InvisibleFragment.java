// Stand-in for PermissionX's headless fragment (com.permissionx.guolindev): sends the request to the system and hands the system's answer to the callback.
package com.permissionx.guolindev.request;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.permissionx.guolindev.callback.RequestCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InvisibleFragment extends Fragment {
    private static final int REQUEST_CODE = 1;

    private List<String> mGranted;
    private List<String> mAsked;
    private RequestCallback mCallback;

    void request(List<String> granted, List<String> toAsk, RequestCallback callback) {
        mGranted = granted;
        mAsked = toAsk;
        mCallback = callback;
        requestPermissions(toAsk.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE || mCallback == null) {
            return;
        }
        List<String> granted = new ArrayList<>(mGranted);
        List<String> denied = new ArrayList<>();
        // An interrupted request comes back with empty arrays: what was not answered is denied.
        List<String> answered = Arrays.asList(permissions);
        for (String permission : mAsked) {
            int i = answered.indexOf(permission);
            if (i >= 0 && i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        RequestCallback callback = mCallback;
        mCallback = null;
        callback.onResult(denied.isEmpty(), granted, denied);
    }
}
