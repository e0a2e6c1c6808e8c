/*
 * Opens the expense details screen through its ARouter routes with a Reimbursement whose id and
 * number are unique for each call, then drives the page inside ExpenseAccountDetailsFragment with
 * the same bridge helpers as the create test. Uploaded images arrive through EventBus with
 * uploadType 1. Unsent images are saved per reimbursement under "expense_detail_img_list_" plus
 * the id, and reopening the same reimbursement offers to restore them. The tests check that page
 * handlers open CommonWebviewActivity, MyTicketPackageActivity and LoginActivity, and that
 * AppPostRefreshReimbDetail and AppPostSumbit events are passed on to the page.
 */
package com.velbevio.expenseaccount.features.reimbursement;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.velbevio.expenseaccount.ExpensePageTest;
import com.velbevio.expenseaccount.R;
import com.velbevio.invoicefolder.features.invoice.MyTicketPackageActivity;
import com.velbevio.login.features.login.LoginActivity;
import com.velbevio.weinicaishuicommonbusiness.common.bean.AddOrder;
import com.velbevio.weinicaishuicommonbusiness.common.bean.Reimbursement;
import com.velbevio.weinicaishuicommonbusiness.common.even.AppPostRefreshReimbDetail;
import com.velbevio.weinicaishuicommonbusiness.common.even.AppPostSumbit;
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven;
import com.velbevio.weinicaishuicommonbusiness.features.webview.CommonWebviewActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Expense details, from its routes, with the page's handlers in ExpenseAccountDetailsFragment. */
public class ExpenseAccountDetailsActivityTest extends ExpensePageTest {

    /**
     * Set by openDetails; the tests read the id and number from it to build page messages and to
     * query the server.
     */
    private Reimbursement reimbursement;

    /**
     * Signs in, then opens the route with push status 3. The nanoTime-based id and number keep
     * server records and saved image lists from earlier tests from matching this reimbursement.
     */
    private ExpenseAccountDetailsActivity openDetails(String route) throws Exception {
        signIn();
        reimbursement = new Reimbursement();
        reimbursement.id = "R" + System.nanoTime();
        reimbursement.applyReimbNo = "BX14-" + System.nanoTime();
        reimbursement.reimbInfo = json("{'amount':'88.00'}");
        return open(ARouter.getInstance().build(route).withParcelable("extra:reimbursement_item", reimbursement)
                .withInt("extra:push_status", 3), ExpenseAccountDetailsActivity.class);
    }

    private static BridgeWebView page(ExpenseAccountDetailsActivity a) {
        // The web view belongs to the fragment, not the activity, so every bridge call goes
        // through the fragment's field.
        return a.mFragment.mJsWebview;
    }

    /**
     * Registers the bytes as a bill so the image has a server id, and marks the image complete at
     * 100%. uploadType 1 is the type this screen takes.
     */
    private ImageEven uploaded(String name) throws Exception {
        ImageEven e = CreateExpenseAccountActivityTest.image(name, app.getCacheDir());
        e.id = server.addBill(e.imageName, name.getBytes());
        e.progress = 100;
        e.uploadType = 1;
        return e;
    }

    @Test
    public void pageSubmitsTheNewImagesThroughTheHostToTheServer() throws Exception {
        ExpenseAccountDetailsActivity a = openDetails("/expense/expenseDetail");
        // The "/expense/expenseDetail" route gives the ExpenseAccountDetailsActivityDiscard
        // subclass.
        assertTrue(a instanceof ExpenseAccountDetailsActivityDiscard);
        assertEquals(3, a.mFragment.mPushStatus);
        // The page URL is the SPUtils value "my_new_reimb_detail_url" with "&misId=" and the
        // reimbursement id appended.
        assertEquals(SPUtils.getInstance().getString("my_new_reimb_detail_url") + "&misId=" + reimbursement.id, shadowOf(page(a)).getLastLoadedUrl());
        ImageEven image = uploaded("detail");
        EventBus.getDefault().post(image);

        pageSends(page(a), "MS_AppSubmitBpo", json("{'success':'1','data':{'reimbId':'" + reimbursement.id + "','applyReimbNo':'" + reimbursement.applyReimbNo + "'}}"));
        waitFor(() -> "提交成功".equals(lastToast()));
        // Only the image posted on this screen is joined to the number; the packet request carries
        // the reimbursement id.
        assertEquals(Collections.singletonList(image.id), server.reimbursementBills(reimbursement.applyReimbNo));
        List<java.util.Map<String, Object>> packets = server.packetRequests();
        assertEquals(reimbursement.id, packets.get(packets.size() - 1).get("reimbursementId"));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        waitFor(a::isFinishing);
        // Reopened, the details list the images the server holds for the reimbursement.
        ExpenseAccountDetailsActivity again = open(ARouter.getInstance().build("/expense/oldExpenseAccountEdtail")
                .withParcelable("extra:reimbursement_item", reimbursement), ExpenseAccountDetailsActivity.class);
        // The reopened screen loads the server's images asynchronously, so the count is polled
        // until it shows 1.
        waitFor(() -> "发票影像(1)".equals(again.mTvImageCount.getText().toString()));
    }

    @Test
    public void pageHandlersOpenScreensAndAnswerThePage() throws Exception {
        ExpenseAccountDetailsActivity a = openDetails("/expense/oldExpenseAccountEdtail");
        BridgeWebView web = page(a);
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
        String u = server.url() + "h5/form.htm";
        // Each row holds the handler, the extra field and its value, the expected webview type and
        // the title. The subtitle is the reimbursement number, and the joint id is "&field=value"
        // with the value URL-encoded, for example "&detailTypeName=" followed by the encoded
        // "交通费". MS_AppOpenPayee uses type "0" and "1" to pick between two titles.
        Object[][] screens = {{"MS_AppOpenBaseInfo", "reimbId", reimbursement.id, 0, "基础信息"}, {"MS_AppOpenPayee", "type", "0", 1, "添加收款人"},
                {"MS_AppOpenPayee", "type", "1", 1, "添加冲借款"}, {"MS_AppOpenCostDetail", "detailTypeName", "交通费", 2, "交通费"}};
        for (Object[] s : screens) {
            pageSends(web, (String) s[0], json("{'data':{'url':'" + u + "','" + s[1] + "':'" + s[2] + "'}}"));
            Intent i = shadowOf(app).getNextStartedActivity();
            assertEquals(CommonWebviewActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(Arrays.asList(s[3], s[4], reimbursement.applyReimbNo, u, "&" + s[1] + "=" + android.net.Uri.encode((String) s[2])),
                    Arrays.asList(i.getIntExtra("extra:webview_type", -1), i.getStringExtra("extra:webview_title"),
                            i.getStringExtra("extra:webview_sub_title"), i.getStringExtra("extra:url"), i.getStringExtra("extra:webview_joint_id")));
        }

        pageSends(web, "MS_AppSelectBill", json("{'success':'1','data':{}}"));
        Intent folder = shadowOf(app).getNextStartedActivity();
        assertEquals(MyTicketPackageActivity.class.getName(), folder.getComponent().getClassName());
        // The ticket folder's URL comes from SPUtils "select_bill_url" and not from the page
        // message.
        assertEquals(SPUtils.getInstance().getString("select_bill_url"), folder.getStringExtra("extra:url"));

        pageSends(web, "MS_AppOpenSelectOrder", json("{'success':'1','data':{'url':'" + u + "'}}"));
        assertEquals(10, shadowOf(app).getNextStartedActivity().getIntExtra("extra:webview_type", -1));
        EventBus.getDefault().post(new AddOrder(json("{'success':'1','data':{'orderNo':'O2'}}")));
        assertEquals("O2", answerTo(web, "MS_AppOpenSelectOrder").getJSONObject("data").getString("orderNo"));

        pageSends(web, "MS_AppPostReimbInfo", "{}");
        // The answer returns the reimbInfo passed in at opening, so the amount is "88.00".
        assertEquals("88.00", answerTo(web, "MS_AppPostReimbInfo").getJSONObject("data").getJSONObject("reimbInfo").getString("amount"));

        pageSends(web, "MS_AppShowBillAddBtn", json("{'success':'1','data':{'showBillAddBtnFlag':'0'}}"));
        assertEquals(View.GONE, a.findViewById(R.id.rec_photo).getVisibility());
        pageSends(web, "MS_AppShowBillAddBtn", json("{'success':'1','data':{'showBillAddBtnFlag':'1'}}"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rec_photo).getVisibility());

        // The refresh event's JSON is sent to the page's MS_AppPostRefreshReimbDetail, so the call
        // includes "99".
        EventBus.getDefault().post(new AppPostRefreshReimbDetail(json("{'data':{'reimbInfo':{'amount':'99'}}}")));
        assertTrue(callOf(web, "MS_AppPostRefreshReimbDetail").contains("99"));
        List<String> outcome = new ArrayList<>();
        // AppPostSumbit carries two callbacks. A page answer with success "1" calls the first with
        // the data (no "N1"), and success "0" calls the second with msg as the error message, in
        // order.
        EventBus.getDefault().post(new AppPostSumbit("{}", ok -> outcome.add("ok " + ok.optString("no")), e -> outcome.add("error " + e.getMessage())));
        pageAnswers(web, "MS_AppPostSumbit", json("{'success':'1','data':{'no':'N1'}}"));
        EventBus.getDefault().post(new AppPostSumbit("{}", ok -> outcome.add("ok"), e -> outcome.add("error " + e.getMessage())));
        pageAnswers(web, "MS_AppPostSumbit", json("{'success':'0','msg':'金额不符'}"));
        assertEquals(Arrays.asList("ok N1", "error 金额不符"), outcome);

        pageSends(web, "MS_AppLogout", "{}");
        // Logout answers success "1", empties the stored token and starts LoginActivity.
        assertEquals("1", answerTo(web, "MS_AppLogout").getString("success"));
        assertEquals("", SPUtils.getInstance().getString("token"));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // the page's view made anew (fragment detached and attached again) still gets the events
        a.getSupportFragmentManager().beginTransaction().detach(a.mFragment).commitNow();
        // commitNow runs each transaction at once, so the fragment's view is rebuilt before the
        // event is posted.
        a.getSupportFragmentManager().beginTransaction().attach(a.mFragment).commitNow();
        EventBus.getDefault().post(new AppPostRefreshReimbDetail(json("{'data':{'reimbInfo':{'amount':'77'}}}")));
        // page(a) reads the fragment's web view again, so the check uses the current view.
        assertTrue(callOf(page(a), "MS_AppPostRefreshReimbDetail").contains("77"));
    }

    @Test
    public void unfinishedUploadIsRefusedAndUnsentImagesAreKeptOrDroppedOnLeaving() throws Exception {
        ExpenseAccountDetailsActivity a = openDetails("/expense/oldExpenseAccountEdtail");
        // At 30% the image is still uploading, so the regenerate button is refused and no packet
        // request reaches the server.
        ImageEven half = uploaded("half");
        half.progress = 30;
        EventBus.getDefault().post(half);
        int packets = server.packetRequests().size();
        a.findViewById(R.id.tv_re_generate).performClick();
        assertEquals("图片还未上传完毕", lastToast());
        assertEquals(packets, server.packetRequests().size());

        // Back with unsent images asks first. Cancel keeps the screen and saves the list under the
        // key for this reimbursement.
        a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        tapInDialog("取消");
        assertFalse(a.isFinishing());
        assertTrue(SPUtils.getInstance().getString("expense_detail_img_list_" + reimbursement.id).contains("half.jpg"));
        // A second screen for the same reimbursement offers to restore that saved list, and
        // confirming brings back the one image.
        ExpenseAccountDetailsActivity again = open(ARouter.getInstance().build("/expense/oldExpenseAccountEdtail")
                .withParcelable("extra:reimbursement_item", reimbursement), ExpenseAccountDetailsActivity.class);
        tapInDialog("确定"); // 是否恢复上次选取图片?
        assertEquals("发票影像(1)", again.mTvImageCount.getText().toString());

        // Confirming on the first screen finishes it and empties that reimbursement's saved list.
        a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        tapInDialog("确定");
        assertTrue(a.isFinishing());
        assertEquals("", SPUtils.getInstance().getString("expense_detail_img_list_" + reimbursement.id));
    }
}
