/*
 * Runs NextWVActivity, the routed sub page, against the test server's pages. The tests send bridge
 * messages as the page would, then check toolbar title, visibility and navigation icon, and the
 * create-bill entry. They also check the QR scan round trip, the refresh message on resume, and
 * back handling. The camera permission decides the path of a scan request. When it is granted, the
 * scanner starts for a result and its text is sent back to the page. When it is denied, the
 * scanner never starts and a toast explains why.
 */
package com.velbevio.guotou.features.webview;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.velbevio.guotou.R;
import com.velbevio.guotou.features.scan.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import testsupport.RoboTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sub page (route /app/nextWebView) and the page messages it answers. */
public class NextWVActivityTest extends RoboTest {

    /**
     * Wraps data raw after "data":, so callers pass a JSON object text such as {"isShow":0}.
     */
    private static String ok(String data) {
        return "{\"success\":\"1\",\"code\":\"200\",\"data\":" + data + "}";
    }

    /**
     * Returns the controller rather than the activity so the test can drive pause and resume
     * later.
     */
    private ActivityController<NextWVActivity> open(String url) {
        ARouter.getInstance().build("/app/nextWebView").withString("extra:url", url).navigation();
        return Robolectric.buildActivity(NextWVActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    @Test
    public void subPageLoadsItsUrlAndRunsThePageMessages() {
        // Granting the camera up front makes HG_AppOpenQRScan start the scanner without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<NextWVActivity> page = open(server.url() + "h5/todo.htm");
        NextWVActivity sub = page.get();
        BridgeWebView web = sub.findViewById(R.id.webview);
        assertEquals(server.url() + "h5/todo.htm", shadowOf(web).getLastLoadedUrl());
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());

        pageSends(web, "HG_AppChangeTitle", ok("{\"title\":\"待办\"}"));
        assertEquals("待办", ((TextView) sub.findViewById(R.id.toolbar_title_tv)).getText().toString());
        pageSends(web, "HG_AppHeaderIfShow", ok("{\"isShow\":0}"));
        assertEquals(View.GONE, sub.findViewById(R.id.common_toolbar).getVisibility());
        pageSends(web, "HG_AppGoBackIfShow", ok("{\"isShow\":1}"));
        // isShow 1 puts a navigation icon on the toolbar, and isShow 0 removes it.
        assertNotNull(sub.mToolBar.getNavigationIcon());
        pageSends(web, "HG_AppGoBackIfShow", ok("{\"isShow\":0}"));
        assertNull(sub.mToolBar.getNavigationIcon());

        // create-bill entry: shown on request, opens its own sub page
        TextView create = sub.findViewById(R.id.toolbar_subtitle_tv);
        pageSends(web, "HG_AppIsShowCreateBill", ok("{\"isShow\":\"1\",\"url\":\"" + server.url() + "h5/createReimb.htm\"}"));
        assertEquals(View.VISIBLE, create.getVisibility());
        create.performClick();
        // The click's navigation is posted, so the looper is idled before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent created = shadowOf(app).getNextStartedActivity();
        assertEquals(NextWVActivity.class.getName(), created.getComponent().getClassName());
        assertEquals(server.url() + "h5/createReimb.htm", created.getStringExtra("extra:url"));

        // QR scan: the scanner's text goes back to the page
        pageSends(web, "HG_AppOpenQRScan", ok("{}"));
        ShadowActivity.IntentForResult scan = shadowOf(sub).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner's "result" extra must be forwarded to the page as an HG_AppQRScanResult
        // message carrying that text.
        shadowOf(sub).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "INV-2024-001"));
        String last = pageGot(web).get(pageGot(web).size() - 1);
        assertTrue(last, last.contains("HG_AppQRScanResult") && last.contains("INV-2024-001"));

        // refresh on return
        page.pause().resume();
        last = pageGot(web).get(pageGot(web).size() - 1);
        assertTrue(last, last.contains("HG_AppFrefreshWebView"));

        // back gesture forbidden, then allowed; then the page closes itself
        pageSends(web, "HG_AppGestureIfForbid", ok("{\"isForbid\":0}"));
        sub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(sub.isFinishing());
        pageSends(web, "HG_AppGestureIfForbid", ok("{\"isForbid\":1}"));
        sub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(sub.isFinishing());
        // A second page is opened, because the first is already finishing.
        NextWVActivity other = open(server.url() + "h5/other.htm").get();
        pageSends(other.findViewById(R.id.webview), "HG_AppCloseWindow", ok("{}"));
        assertTrue(other.isFinishing());
    }

    /** Without the camera permission the scanner does not open and the user is told why. */
    @Test
    public void scanWithoutCameraPermissionIsRefused() {
        NextWVActivity sub = open(server.url() + "h5/todo.htm").get();
        pageSends(sub.findViewById(R.id.webview), "HG_AppOpenQRScan", ok("{}"));
        ShadowActivity.PermissionsRequest asked = shadowOf(sub).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // Answers the activity's own request code with a denial, the way the system would.
        sub.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请打开相机权限", lastToast());
        // Drains every activity started for a result and requires that none of them is
        // CaptureActivity.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(sub).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(new ComponentName(app, CaptureActivity.class), r.intent.getComponent());
        }
    }
}
