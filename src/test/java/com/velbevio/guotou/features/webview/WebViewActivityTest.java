/*
 * Runs WebViewActivity, the main web shell, against the test server. Before the shell starts, the
 * test creates a user, logs in, and posts one bill R-T2 over HTTP. It then stores the shell URL
 * and the domain and registers a badge receiver. The test checks the loaded URL, the stored home
 * URLs, the badge broadcast and the token sent on page finish. It then sends each page message and
 * checks the screen it opens, the reload of an open sub page and the double-back exit. A second
 * test shows that messages with success "0" open nothing.
 */
package com.velbevio.guotou.features.webview;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.velbevio.expenseaccount.features.reimbursement.ExpenseAccountDetailsActivity;
import com.velbevio.expenseaccount.features.reimbursement.ExpenseAccountDetailsActivityDiscard;
import com.velbevio.guotou.R;
import com.velbevio.invoicefolder.features.imagehandle.PreviewImageActivity;
import com.velbevio.invoicefolder.features.invoice.MyTicketPackageActivity;
import com.velbevio.weinicaishuicommonbusiness.common.bean.Reimbursement;
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

import testsupport.RoboTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main web shell (route /app/main) and the page messages it answers. */
public class WebViewActivityTest extends RoboTest {

    /**
     * Same envelope as the sub-page tests: data is spliced in unquoted.
     */
    private static String ok(String data) {
        return "{\"success\":\"1\",\"code\":\"200\",\"data\":" + data + "}";
    }

    /**
     * Page messages start their screens through posted work, so each read idles the main looper
     * first and returns null when nothing started.
     */
    private Intent next() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void mainShellLoadsHegeMainAndRunsThePageMessages() throws Exception {
        server.addUser("t2main", "pw1234", "13800000202", "站点一");
        String token = loginAs("t2main", "pw1234");
        // Adds bill R-T2 to this user on the server directly, so that the detail messages below
        // can refer to it.
        okhttp3.Request joinPack = new okhttp3.Request.Builder().url(server.url() + "app/reimb/joinPack.json?token=" + token)
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.get("application/json"),
                        "{\"params\":{\"applyReimbNo\":\"R-T2\",\"attachmentList\":[]}}")).build();
        new okhttp3.OkHttpClient().newCall(joinPack).execute().close();
        SPUtils.getInstance().put("hegeMain", server.url() + "h5/main.htm?token=" + token);
        SPUtils.getInstance().put("misDomainApp", server.url().substring(0, server.url().length() - 1));
        ComponentName launcher = new ComponentName(app.getPackageName(), "test.BadgeReceiver");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addReceiverIfNotPresent(launcher);
        pm.addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));

        ARouter.getInstance().build("/app/main").navigation();
        ActivityController<WebViewActivity> shell = Robolectric.buildActivity(WebViewActivity.class, next()).setup();
        BridgeWebView web = shell.get().findViewById(R.id.webview);
        assertEquals(server.url() + "h5/main.htm?token=" + token, shadowOf(web).getLastLoadedUrl());
        // The home URLs and the badge are fetched in the background, so both are awaited before
        // either is asserted.
        waitFor(() -> !SPUtils.getInstance().getString("bill_pack_index_url").isEmpty()
                && shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.hasExtra("badge_count")));
        Intent badge = shadowOf(app).getBroadcastIntents().stream().filter(i -> i.hasExtra("badge_count")).findFirst().get();
        assertEquals(1, badge.getIntExtra("badge_count", -1));
        // Finishing the page by hand makes the shell send HG_AppCallBackToken with the token as
        // the first message to the page.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertTrue(pageGot(web).get(0), pageGot(web).get(0).contains("HG_AppCallBackToken") && pageGot(web).get(0).contains(token));

        pageSends(web, "AppGetInfo", "{}");
        assertTrue(pageGot(web).get(1).contains("测试成功"));

        pageSends(web, "HG_AppHomeOpenNewView", ok("{\"itemType\":\"TicketBags\"}"));
        Intent folder = next();
        assertEquals(MyTicketPackageActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals(SPUtils.getInstance().getString("bill_pack_index_url"), folder.getStringExtra("extra:url"));
        // The relative entries of urlList are resolved against the server, e.g. "files/b.jpg"
        // becomes server.url() + "files/b.jpg". Index 1 becomes the selected position.
        pageSends(web, "HG_AppHomeOpenNewView", ok("{\"itemType\":\"PreviewImage\",\"index\":1,\"urlList\":[\"files/a.jpg\",\"files/b.jpg\"]}"));
        Intent preview = next();
        assertEquals(PreviewImageActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("extra:select_position", -1));
        List<ImageEven> images = preview.getParcelableArrayListExtra("extra:image_list");
        assertEquals(server.url() + "files/b.jpg", images.get(1).imagePath);
        pageSends(web, "HG_AppHomeOpenNewView", ok("{\"url\":\"" + server.url() + "h5/todo.htm\"}"));
        Intent sub = next();
        assertEquals(NextWVActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals(server.url() + "h5/todo.htm", sub.getStringExtra("extra:url"));

        // HG_AppShowBillImage opens the discard variant of the details screen with the bill's
        // Reimbursement. HG_AppShowPrepareResult opens the review page with its id.
        pageSends(web, "HG_AppShowBillImage", ok("{\"id\":\"42\",\"applyReimbNo\":\"R-T2\"}"));
        Intent detail = next();
        assertEquals(ExpenseAccountDetailsActivityDiscard.class.getName(), detail.getComponent().getClassName());
        assertEquals("R-T2", ((Reimbursement) detail.getParcelableExtra("extra:reimbursement_item")).applyReimbNo);
        pageSends(web, "HG_AppShowPrepareResult", ok("{\"id\":\"42\"}"));
        Intent review = next();
        assertEquals(HeGeReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("42", review.getStringExtra("extra:idididi"));
        // Both show messages must answer the page, making exactly two cb_HG_AppShow replies.
        assertEquals(2, pageGot(web).stream().filter(m -> m.contains("cb_HG_AppShow")).count());
        pageSends(web, "HG_AppBillUpImage", ok("{\"id\":\"42\",\"applyReimbNo\":\"R-T2\"}"));
        Intent upload = next();
        assertEquals(ExpenseAccountDetailsActivity.class.getName(), upload.getComponent().getClassName());
        // HG_AppBillUpImage opens the live details screen in update type 1.
        assertEquals(1, upload.getIntExtra("extra:update_type", 0));

        // a submitted bill makes an open sub page reload its list
        NextWVActivity open = Robolectric.buildActivity(NextWVActivity.class, sub).setup().get();
        BridgeWebView subWeb = open.findViewById(R.id.webview);
        pageSends(web, "HG_AppSubmitBill", ok("{}"));
        // A submit message on the shell must reload the open sub page's web view exactly once.
        assertEquals(1, shadowOf(subWeb).getReloadInvocations());

        // back leaves only when pressed twice
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the toast; the second finishes the shell.
        shell.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出", lastToast());
        assertFalse(shell.get().isFinishing());
        shell.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shell.get().isFinishing());
    }

    /** A page message that says it failed opens nothing. */
    @Test
    public void failedPageMessageOpensNothing() throws Exception {
        // No login here; a shell URL is all the activity needs to start.
        SPUtils.getInstance().put("hegeMain", server.url() + "h5/main.htm");
        WebViewActivity shell = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        BridgeWebView web = shell.findViewById(R.id.webview);
        // Here data is an object, unlike the string form used elsewhere; with success "0" neither
        // message may start anything.
        pageSends(web, "HG_AppHomeOpenNewView", "{\"success\":\"0\",\"data\":{\"itemType\":\"TicketBags\"}}");
        pageSends(web, "HG_AppShowPrepareResult", "{\"success\":\"0\",\"data\":{\"id\":\"42\"}}");
        assertNull(next());
    }
}
