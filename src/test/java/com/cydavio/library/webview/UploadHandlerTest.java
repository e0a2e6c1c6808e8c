/*
 * Tests UploadHandler from a NextWVActivity opened on a test page, and tests the file chooser of
 * the expense creation screen's web view. Each test reads the for-result launches off the top
 * activity. top() clears launches left over from page load, and chosen() checks that each launch
 * carries FILE_SELECTED. The cases fix which intent each accept type and capture value opens, that
 * each result reaches the page callback once, and that the chrome asks for permissions before it
 * chooses.
 */
package com.cydavio.library.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.alibaba.android.arouter.launcher.ARouter;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.velbevio.expenseaccount.R;
import com.velbevio.expenseaccount.features.reimbursement.CreateExpenseAccountActivity;
import com.velbevio.guotou.features.webview.NextWVActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import testsupport.RoboTest;

import static com.velbevio.guotou.common.OpenCameraAndFileWebChromeTest.accepting;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The library's page file input and UploadHandler's choice of camera, recorder or chooser. */
public class UploadHandlerTest extends RoboTest {

    /**
     * Opens the web screen by its route on the mock server's form page, then builds the activity
     * that ARouter queued.
     */
    private Activity top() {
        ARouter.getInstance().build("/app/nextWebView").withString("extra:url", server.url() + "h5/form.htm").navigation();
        Activity top = Robolectric.buildActivity(NextWVActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Clears for-result launches left from setup, so later chosen() calls see only the
        // handler's own.
        while (shadowOf(top).getNextStartedActivityForResult() != null) { }
        return top;
    }

    /**
     * Takes the next launch and fails unless it carries the handler's request code.
     */
    private static Intent chosen(Activity top) {
        ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
        assertEquals(UploadHandler.FILE_SELECTED, started.requestCode);
        return started.intent;
    }

    @Test
    public void acceptTypeAndCaptureChooseWhatOpens() {
        Activity top = top();
        // accept type, capture -> action opened, and for a chooser the type it offers
        String[][] cases = {
                {"image/*", "camera", MediaStore.ACTION_IMAGE_CAPTURE, null},
                {"image/*;capture=camera", "filesystem", MediaStore.ACTION_IMAGE_CAPTURE, null},
                {"image/*;", "filesystem", Intent.ACTION_CHOOSER, "image/*"},
                {"video/*", "camcorder", MediaStore.ACTION_VIDEO_CAPTURE, null},
                {"video/*", null, Intent.ACTION_CHOOSER, "video/*"},
                {"audio/*;capture=microphone", "filesystem", MediaStore.Audio.Media.RECORD_SOUND_ACTION, null},
                {"audio/*", "", Intent.ACTION_CHOOSER, "audio/*"},
                {"application/pdf;", "filesystem", Intent.ACTION_CHOOSER, "*/*"},
        };
        // Each case uses a fresh handler, because a pending request ignores later ones.
        for (String[] c : cases) {
            new UploadHandler().openFileChooser(uri -> { }, c[0], c[1]);
            Intent opened = chosen(top);
            String label = c[0] + " / " + c[1];
            assertEquals(label, c[2], opened.getAction());
            if (c[3] != null) {
                assertEquals(label, c[3], ((Intent) opened.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
            }
        }
        // the default chooser also offers camera, camcorder and sound recorder
        new UploadHandler().openFileChooser(uri -> { }, "*/*", null);
        // Exactly three extra intents ride along, so adding another choice changes this count.
        assertEquals(3, chosen(top).getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
    }

    @Test
    public void resultsReachThePageOnce() throws Exception {
        Activity top = top();
        // Every delivery is recorded, nulls included, so each index matches one result.
        List<Uri> got = new ArrayList<>();
        ValueCallback<Uri> page = got::add;

        // a photo taken by the camera comes back without an intent: the file it was told to write is handed on
        UploadHandler camera = new UploadHandler();
        camera.openFileChooser(page, "image/*", "camera");
        // The camera intent names its output file in EXTRA_OUTPUT, and the test writes bytes to
        // that path as a camera would.
        Uri output = chosen(top).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        camera.openFileChooser(page, "video/*", "camcorder");
        assertNull("a pending request ignores a second one", shadowOf(top).getNextStartedActivityForResult());
        java.nio.file.Files.write(new File(output.getPath()).toPath(), "camera jpeg".getBytes());
        // RESULT_OK with a null intent makes the handler fall back to the EXTRA_OUTPUT file.
        camera.onResult(Activity.RESULT_OK, null);
        assertEquals(output, got.get(0));
        // The handler also broadcasts a media scan for the new file, and the latest broadcast is
        // checked.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

        // cancelling hands the page nothing
        UploadHandler cancelled = new UploadHandler();
        cancelled.openFileChooser(page, "image/*", null);
        // A cancelled result hands null even with a data URI attached, so entry 1 is null.
        cancelled.onResult(Activity.RESULT_CANCELED, new Intent().setData(Uri.parse("content://x/1")));
        assertNull(got.get(1));

        // nothing installed can pick a file
        shadowOf(app).checkActivities(true);
        new UploadHandler().openFileChooser(page, "image/*", null);
        assertEquals("File uploads are disabled", lastToast());
    }

    @Test
    public void libraryChromeAsksPermissionsThenHandsThePickBack() {
        // Opens the expense creation screen by route; the chrome client is taken from its web
        // view.
        ARouter.getInstance().build("/expense/createExpense").navigation();
        CreateExpenseAccountActivity host = Robolectric.buildActivity(CreateExpenseAccountActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        BridgeWebView web = host.findViewById(R.id.js_webview);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        List<Uri[]> got = new ArrayList<>();

        // permissions refused: the user is told, nothing opens, the page is answered with nothing
        chrome.onShowFileChooser(web, got::add, accepting("image/*"));
        // Reads the permission request the chrome made and answers every permission as denied.
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertEquals("请打开文件和相机权限", lastToast());
        // A single null delivery answers the page's pending input.
        assertEquals(1, got.size());
        assertNull(got.get(0));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        // Clears earlier launches so that chosen() sees the chooser from this call.
        while (shadowOf(host).getNextStartedActivityForResult() != null) { }
        chrome.onShowFileChooser(web, got::add, accepting(""));
        Intent chooser = chosen(host);
        assertEquals("*/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri picked = Uri.parse("content://downloads/public/3");
        // The picked URI goes back through the activity's result to the chrome callback and
        // arrives as a one-element array.
        shadowOf(host).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, got.get(1));
    }
}
