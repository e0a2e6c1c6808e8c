/*
 * Checks the file chooser in the web shell: NextWVActivity is opened through "/app/nextWebView",
 * and its web view's WebChromeClient.onShowFileChooser is called directly, as a page's file input
 * would call it. The first call gets the requested permissions refused and expects the page's
 * callback to receive null once. The second call has the permissions granted and expects a chooser
 * started with FILE_SELECTED, whose picked URI returns to the callback. accepting() supplies
 * FileChooserParams with the given accept types and MODE_OPEN.
 */
package com.velbevio.guotou.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebChromeClient;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cydavio.library.webview.UploadHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.velbevio.guotou.R;
import com.velbevio.guotou.features.webview.NextWVActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import testsupport.RoboTest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The app's own file chooser: a page's file input in the web shells opens the chooser and gets the picked file. */
public class OpenCameraAndFileWebChromeTest extends RoboTest {

    /**
     * Only getMode and getAcceptTypes carry values. createIntent returns null, so the chooser
     * intent checked below does not come from these params.
     */
    public static WebChromeClient.FileChooserParams accepting(String... types) {
        return new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return types; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
    }

    @Test
    public void pageFileInputGetsThePickedImage() throws Exception {
        ARouter.getInstance().build("/app/nextWebView").withString("extra:url", server.url() + "h5/form.htm").navigation();
        // Under Robolectric, ARouter's navigation only records the started intent, so the activity
        // is built from that intent.
        NextWVActivity page = Robolectric.buildActivity(NextWVActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        BridgeWebView web = page.findViewById(R.id.webview);
        List<Uri[]> got = new ArrayList<>();

        // permissions refused: the page is answered with nothing
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, got::add, accepting("image/*"));
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        // Every requested permission is answered as denied, with the array sized to match the
        // request.
        int[] denied = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        // Refusing the permissions still calls the callback once, with null, so the page's input
        // is not left waiting.
        assertEquals(1, got.size());
        assertNull(got.get(0));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, got::add, accepting("image/*", ""));
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(UploadHandler.FILE_SELECTED, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        Uri picked = Uri.parse("content://media/external/images/7");
        // A RESULT_OK intent carrying a data URI reaches the callback as a one-element array;
        // got.get(1) is that second callback.
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(2, got.size());
        assertArrayEquals(new Uri[]{picked}, got.get(1));
    }
}
