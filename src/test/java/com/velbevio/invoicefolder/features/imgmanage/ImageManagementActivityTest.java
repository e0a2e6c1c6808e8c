/*
 * Drives the image manager route against the test server. bill() builds an entry that is either a
 * stored bill carrying exception texts or a path with no bill id. loggedIn() stores token-bearing
 * endpoint URLs in preferences and runs first in each test, before the activity is opened. open()
 * navigates with the list, start position, reimbursement ids and pass flag, then builds the
 * started activity. The tests read labels, the pager and the thumbnail strip, and they check that
 * voiding or restoring a bill changes both the screen and the server's record.
 */
package com.velbevio.invoicefolder.features.imgmanage;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.velbevio.invoicefolder.R;
import com.velbevio.invoicefolder.features.other.IdentifyResultsActivity;
import com.velbevio.weinicaishuicommonbusiness.common.bean.Reimbursement;
import com.velbevio.weinicaishuicommonbusiness.common.config.VelbevioConfig;
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import testsupport.RoboTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** /invoice/imageManager shows each bill's exceptions from the server, voids and restores it, keeps pager and thumbnails in step. */
public class ImageManagementActivityTest extends RoboTest {

    /**
     * Counter added, along with the nano time, to each stored bill's bytes, so each bill gets
     * distinct content.
     */
    private int seq;

    /** A recognised bill image on the server (with these exceptions), or an unrecognised one (null). */
    private ImageEven bill(String... exceptions) {
        ImageEven e = new ImageEven();
        // A null array, passed as (String[]) null, means an unrecognised image: no bill id, and a
        // path that is not built from one.
        if (exceptions == null) {
            e.imagePath = server.url() + "files/none";
            return e;
        }
        // The stored id serves both as billId and as the last segment of the image path.
        e.billId = server.addBill("bill.jpg", ("bill " + System.nanoTime() + (++seq)).getBytes());
        // Each text is stored as one exception of the bill; calling bill() with no arguments gives
        // an empty array, which is a recognised bill with no exceptions.
        for (String text : exceptions) server.addBillException(e.billId, text);
        e.imagePath = server.url() + "files/" + e.billId;
        return e;
    }

    /** Logs in and stores the bill URLs from the home info, as the main screen does. */
    private void loggedIn() throws Exception {
        // loginAs returns a token that goes in as the query of each URL, so any parameter added
        // later must start with an ampersand, as the identify results check expects.
        String query = "?token=" + loginAs("alice", "pw1234");
        SPUtils.getInstance().put("bill_exceptions_url", server.url() + "app/bill/exceptions.json" + query);
        SPUtils.getInstance().put("update_bill_del_status_url", server.url() + "app/bill/updateDelStatus.json" + query);
        SPUtils.getInstance().put("my_reimb_bill_result_url", server.url() + "h5/reimbBillResult.htm" + query);
    }

    /**
     * The pass flag is sent under a key containing a space, exactly as written, and the
     * reimbursement id R1 and apply number BX001 are fixed for every call.
     */
    private ImageManagementActivity open(int position, boolean prePass, ImageEven... images) {
        ARouter.getInstance().build("/invoice/imageManager")
                .withParcelableArrayList("extra:image_list", new ArrayList<>(java.util.Arrays.asList(images)))
                .withInt("extra:select_position", position).withString("extra:reimb_id", "R1")
                .withString("extra:apply_reimb_no", "BX001").withBoolean("is PRE_PASS", prePass).navigation();
        return Robolectric.buildActivity(ImageManagementActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static String text(ImageManagementActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View thumbnail(ImageManagementActivity a, int position) {
        RecyclerView rv = a.findViewById(R.id.rec_photo);
        // The RecyclerView is measured and laid out by hand at 1080 by 200, so that a view holder
        // exists for the position read next.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 200);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean markedVoid(ImageManagementActivity a, int position) {
        // A thumbnail counts as voided only when its abandon badge is VISIBLE; GONE or INVISIBLE
        // read as not voided.
        return thumbnail(a, position).findViewById(R.id.tv_abandon).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsExceptionsVoidsABillFollowsTheThumbnailsAndOpensIdentifyResults() throws Exception {
        loggedIn();
        ImageEven first = bill("发票抬头与公司名称不符");
        ImageEven second = bill();
        // The entries are one bill with one exception, one clean bill, and an unrecognised image,
        // and the screen opens on the first.
        ImageManagementActivity a = open(0, false, first, second, bill((String[]) null));
        assertEquals("BX001", text(a, R.id.tv_name));
        // The exception list comes from the server, so the label is polled until it shows a count
        // of one.
        waitFor(() -> text(a, R.id.tv_unusual_desc).equals("异常描述(1)"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals("作废此票", text(a, R.id.tv_cancellation));

        // Voiding is checked three ways: the label changes to the voided text, the server records
        // the bill as abandoned, and the first thumbnail gets the badge.
        a.findViewById(R.id.tv_cancellation).performClick();
        waitFor(() -> text(a, R.id.tv_cancellation).equals("此票已作废"));
        assertTrue(server.isBillAbandoned(first.billId));
        assertTrue(markedVoid(a, 0));

        // Tapping the second thumbnail moves the pager to position 1; that bill has no exceptions,
        // so the label drops its count and the void button shows its default text.
        thumbnail(a, 1).performClick();
        assertEquals(1, ((ViewPager) a.findViewById(R.id.vp_img_list)).getCurrentItem());
        waitFor(() -> text(a, R.id.tv_ep).equals("没有发现异常"));
        assertEquals("异常描述", text(a, R.id.tv_unusual_desc));
        assertEquals("作废此票", text(a, R.id.tv_cancellation));
        // The first thumbnail keeps its void badge after the pager moves away from it.
        assertTrue(markedVoid(a, 0));
        assertFalse(markedVoid(a, 1));

        // Submitting opens identify results for the bill now shown, the second one; its URL is the
        // stored result URL plus reimbId and billId.
        a.findViewById(R.id.tv_sub).performClick();
        IdentifyResultsActivity results = Robolectric.buildActivity(IdentifyResultsActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        BridgeWebView web = results.findViewById(R.id.js_webview);
        assertEquals(SPUtils.getInstance().getString("my_reimb_bill_result_url") + "&reimbId=R1&billId=" + second.billId,
                shadowOf(web).getLastLoadedUrl());

        // On the unrecognised image the status reads as not recognised, and the bottom actions are
        // hidden.
        thumbnail(a, 2).performClick();
        assertEquals("未识别", text(a, R.id.tv_ep));
        assertEquals(View.GONE, a.findViewById(R.id.ll_bottom).getVisibility());
    }

    @Test
    public void appType4WithAnUnfinishedReimbursementKeepsTheBillsOwnVoidMark() throws Exception {
        loggedIn();
        // The case under test is app type 4 together with a reimbursement whose status is 2; no
        // position, ids or pass flag are sent.
        VelbevioConfig.getInstance().setAppType(4);
        Reimbursement unfinished = new Reimbursement();
        unfinished.reimbStatus = "2";
        ImageEven voided = bill();
        // The void mark set on the entry itself must show on the thumbnail, even though this bill
        // was never voided on the server.
        voided.isAbandoned = 1;
        ARouter.getInstance().build("/invoice/imageManager").withParcelableArrayList("extra:image_list", new ArrayList<>(java.util.Arrays.asList(voided)))
                .withParcelable("extra:reimbursement_item", unfinished).navigation();
        ImageManagementActivity a = Robolectric.buildActivity(ImageManagementActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        waitFor(() -> text(a, R.id.tv_ep).equals("没有发现异常"));
        assertTrue(markedVoid(a, 0));
    }

    @Test
    public void voidAndRestoreFollowTheServerAndIgnoreRepeats() throws Exception {
        loggedIn();
        ImageEven bill = bill();
        ImageManagementActivity a = open(0, false, bill);
        waitFor(() -> text(a, R.id.tv_ep).equals("没有发现异常"));
        // Restoring a bill that is not voided is a repeat, and the void tapped straight after it
        // must still reach the server.
        a.findViewById(R.id.tv_effective).performClick();
        a.findViewById(R.id.tv_cancellation).performClick();
        waitFor(() -> server.isBillAbandoned(bill.billId) && text(a, R.id.tv_cancellation).equals("此票已作废"));
        // A second void tap is a repeat; the restore after it must bring both the server record
        // and the label back to not voided.
        a.findViewById(R.id.tv_cancellation).performClick();
        a.findViewById(R.id.tv_effective).performClick();
        waitFor(() -> !server.isBillAbandoned(bill.billId) && text(a, R.id.tv_cancellation).equals("作废此票"));
        assertFalse(markedVoid(a, 0));

        a.findViewById(R.id.tv_cancellation).performClick();
        waitFor(() -> server.isBillAbandoned(bill.billId));
        // A fresh screen on the same entry, whose own void field this test never set, must show
        // the server's voided state on both the label and the badge.
        ImageManagementActivity again = open(0, false, bill);
        waitFor(() -> text(again, R.id.tv_cancellation).equals("此票已作废"));
        assertTrue(markedVoid(again, 0));

        // With the pass flag true, the bottom actions stay hidden even for a clean recognised
        // bill, and paging to the unrecognised image still updates the status text.
        ImageManagementActivity passed = open(0, true, bill(), bill((String[]) null));
        waitFor(() -> text(passed, R.id.tv_ep).equals("没有发现异常"));
        assertEquals(View.GONE, passed.findViewById(R.id.ll_bottom).getVisibility());
        ((ViewPager) passed.findViewById(R.id.vp_img_list)).setCurrentItem(1);
        assertEquals("未识别", text(passed, R.id.tv_ep));
    }
}
