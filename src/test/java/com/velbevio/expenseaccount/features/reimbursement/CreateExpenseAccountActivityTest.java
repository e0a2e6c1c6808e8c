/*
 * Drives the create-expense screen under Robolectric by opening it through its ARouter path and
 * playing the web page's side of the JS bridge with the ExpensePageTest helpers (pageSends,
 * pageAnswers, callOf, answerTo). Images reach the screen as ImageEven, ProgressEven and
 * DeleteImageEven posts on the default EventBus. The tests then read the photo adapter's data, the
 * image count label and the JSON saved under "create_expense_img_list" in SPUtils. A picker
 * request from the page starts SearchCommonActivity for a result, and that result has to be
 * replayed into the screen before the screen answers the page. Each test calls signIn() before
 * opening the screen, and submit checks read back what the server recorded under the reimbursement
 * number.
 */
package com.velbevio.expenseaccount.features.reimbursement;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.velbevio.expenseaccount.ExpensePageTest;
import com.velbevio.expenseaccount.R;
import com.velbevio.expenseaccount.features.reimbursement.adapter.PhotoAdapter;
import com.velbevio.weinicaishuicommonbusiness.common.bean.AddOrder;
import com.velbevio.weinicaishuicommonbusiness.common.bean.DeleteImageEven;
import com.velbevio.weinicaishuicommonbusiness.common.bean.Reimbursement;
import com.velbevio.weinicaishuicommonbusiness.common.bean.SearchBean;
import com.velbevio.weinicaishuicommonbusiness.common.bean.TicketBillImageBean;
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven;
import com.velbevio.weinicaishuicommonbusiness.common.even.ProgressEven;
import com.velbevio.weinicaishuicommonbusiness.features.webview.CommonWebviewActivity;
import com.velbevio.weinicaishuicommonbusiness.features.webview.SearchCommonActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Create expense, from route /expense/createExpense, against the server stand-in. */
public class CreateExpenseAccountActivityTest extends ExpensePageTest {

    /**
     * Writes a small real file into dir so an upload has bytes to send, then fills an ImageEven
     * that points at that file and at the server's upload URL. uploadType 2 is the value the
     * create screen's list takes: the event-following test shows an event with uploadType 1 is not
     * added. The method is package-private and static so the details test can build its images the
     * same way.
     */
    static ImageEven image(String fileName, File dir) throws Exception {
        File f = new File(dir, fileName + ".jpg");
        Files.write(f.toPath(), ("jpeg " + fileName).getBytes());
        ImageEven e = new ImageEven();
        e.fileName = fileName;
        e.imageName = f.getName();
        e.imagePath = f.getPath();
        // server.url() ends with a slash, so the upload path is appended directly.
        e.callBack = server.url() + "appRh/bill/uploadImage.json";
        e.uploadType = 2;
        return e;
    }

    private CreateExpenseAccountActivity openCreate(ArrayList<TicketBillImageBean> tickets) throws Exception {
        // A null tickets list opens the screen with no preselected bills, which is how most tests
        // here start.
        return open(ARouter.getInstance().build("/expense/createExpense")
                .withParcelableArrayList("extra:ticket_bill_image_list", tickets), CreateExpenseAccountActivity.class);
    }

    /** Opens the SearchCommonActivity the page asked for, picks its first row once listed and hands it back; returns the request code. */
    private static int pickFirstRow(CreateExpenseAccountActivity a) {
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        SearchCommonActivity search = Robolectric.buildActivity(SearchCommonActivity.class, pick.intent).setup().get();
        RecyclerView list = search.findViewById(com.velbevio.weinicaishuicommonbusiness.R.id.rec_search);
        // The search list fills from the server asynchronously, so the test polls until row 0 is
        // bound before it clicks that row.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric does not route the picker's result back on its own, so its result code and
        // intent are replayed into the create screen, which then answers the page.
        shadowOf(a).receiveResult(pick.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        return pick.requestCode;
    }

    /**
     * Index 0 of the adapter data is the add tile. New images are inserted at index 1, so the
     * newest image sits first after the tile and earlier ones move down.
     */
    private static List<ImageEven> photos(CreateExpenseAccountActivity a) {
        return ((PhotoAdapter) a.mRecPhoto.getAdapter()).getDatas();
    }

    @Test
    public void restoredImageUploadsPickerAnswersPageAndSubmitJoinsBillsToTheReimbursement() throws Exception {
        signIn();
        // Saves one image under the key the screen reads when it starts, so opening it offers to
        // restore that image.
        SPUtils.getInstance().put("create_expense_img_list", new Gson().toJson(Collections.singletonList(image("last", app.getCacheDir()))));
        TicketBillImageBean ticket = new TicketBillImageBean();
        // The ticket is registered as a bill on the server so that its id is one the server can
        // join to a reimbursement.
        ticket.id = server.addBill("ticket.jpg", "ticket".getBytes());
        ticket.imgThumbUrl = server.url() + "files/" + ticket.id;
        CreateExpenseAccountActivity a = openCreate(new ArrayList<>(Collections.singletonList(ticket)));
        // The page URL comes from SPUtils under "create_reimb_url" and not from the route.
        assertEquals(SPUtils.getInstance().getString("create_reimb_url"), shadowOf(a.mJsWebview).getLastLoadedUrl());

        tapInDialog("确定"); // 是否恢复上次选取图片?
        // Confirming the restore puts the saved image back in the list and uploads it. The wait
        // ends when the image reaches 100% and the server has given it an id.
        waitFor(() -> photos(a).get(1).progress == 100 && photos(a).get(1).id != null);
        // The count of 2 is the passed-in ticket plus the restored image.
        assertEquals("发票影像(2)", a.mTvImageCount.getText().toString());

        pageSends(a.mJsWebview, "MS_AppSelectCompany", json("{'data':{'url':'" + server.searchUrl("company") + "','type':'1'}}"));
        // Request code 1 belongs to the company picker; the full table of codes is in the pickers
        // test below.
        assertEquals(1, pickFirstRow(a));
        assertEquals("C1", answerTo(a.mJsWebview, "MS_AppSelectCompany").getJSONObject("data").getString("corpId"));

        a.tvCreate.performClick();
        // Tapping create makes the screen call the page's MS_AppPostCeateReimb. hasBill is "1"
        // because the list holds images.
        assertEquals("1", new JSONObject(callOf(a.mJsWebview, "MS_AppPostCeateReimb")).getJSONObject("data").getString("hasBill"));
        pageAnswers(a.mJsWebview, "MS_AppPostCeateReimb", json("{'success':'1','code':'200'}"));
        // The button comes back enabled once the page has answered the post call.
        assertTrue(a.tvCreate.isEnabled());
        // nanoTime makes the number unique, so bills joined by other tests on the same server are
        // not listed by reimbursementBills.
        String no = "BX13-" + System.nanoTime();
        // After the page reports a successful submit, the screen joins the image bills to
        // applyReimbNo and sends a packet request carrying reimbId. The screen finishes when that
        // work is done.
        pageSends(a.mJsWebview, "MS_AppSubmitBpo", json("{'success':'1','data':{'reimbId':'R13','applyReimbNo':'" + no + "'}}"));
        waitFor(a::isFinishing);
        // The order is the restored image's bill first and then the ticket passed at opening.
        assertEquals(Arrays.asList(photos(a).get(1).id, ticket.id), server.reimbursementBills(no));
        List<java.util.Map<String, Object>> packets = server.packetRequests();
        assertEquals("R13", packets.get(packets.size() - 1).get("reimbursementId"));
        assertEquals("提交成功", lastToast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // A successful submit empties the saved list, so the next opening does not offer to
        // restore.
        assertEquals("", SPUtils.getInstance().getString("create_expense_img_list"));
    }

    @Test
    public void unfinishedUploadIsRefusedAndSubmitWithoutImagesAsksThePageOnly() throws Exception {
        signIn();
        CreateExpenseAccountActivity a = openCreate(null);
        // At 40% the image counts as still uploading, so create is refused with a toast and
        // nothing is sent to the page.
        ImageEven half = image("half", app.getCacheDir());
        half.progress = 40;
        EventBus.getDefault().post(half);
        a.tvCreate.performClick();
        assertEquals("图片还未上传完毕", lastToast());
        assertNull(callOf(a.mJsWebview, "MS_AppPostCeateReimb"));

        // DeleteImageEven matches by imagePath, which removes the half-uploaded image and leaves
        // the list empty.
        EventBus.getDefault().post(new DeleteImageEven(half.imagePath));
        a.tvCreate.performClick();
        // With no images, hasBill is "0". The button is disabled while the screen waits for the
        // page's answer.
        assertEquals("0", new JSONObject(callOf(a.mJsWebview, "MS_AppPostCeateReimb")).getJSONObject("data").getString("hasBill"));
        assertFalse(a.tvCreate.isEnabled());
        // A failing answer from the page re-enables the button, and the screen stays open.
        pageAnswers(a.mJsWebview, "MS_AppPostCeateReimb", json("{'success':'0','msg':'缺少报销事由'}"));
        assertTrue(a.tvCreate.isEnabled());
        assertFalse(a.isFinishing());
        // With no images and no applyReimbNo there is nothing to join or send, yet the success
        // toast shows and the screen finishes.
        pageSends(a.mJsWebview, "MS_AppSubmitBpo", json("{'success':'1','data':{'reimbId':'R1'}}"));
        assertEquals("提交成功", lastToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void packetUploadThatFailsIsToldAndTheScreenStays() throws Exception {
        signIn();
        CreateExpenseAccountActivity a = openCreate(null);
        // The image is complete (100%), but its callBack points at an address that does not
        // answer, so the upload made after submit fails. The failure toast shows and the screen
        // stays open.
        ImageEven sent = image("sent", app.getCacheDir());
        sent.progress = 100;
        sent.callBack = unreachableUrl() + "appRh/bill/uploadImage.json";
        EventBus.getDefault().post(sent);
        pageSends(a.mJsWebview, "MS_AppSubmitBpo", json("{'success':'1','data':{'reimbId':'R3','applyReimbNo':'BX3'}}"));
        waitFor(() -> "提交失败".equals(lastToast()));
        assertFalse(a.isFinishing());
    }

    @Test
    public void imageEventsFollowUploadsAndLeavingWithImagesAsksFirst() throws Exception {
        signIn();
        CreateExpenseAccountActivity a = openCreate(null);
        ImageEven other = image("other", app.getCacheDir());
        other.uploadType = 1;
        // uploadType 1 is not this screen's type, so the event is dropped. That is why the size
        // after "mine" is 2 (the add tile plus "mine").
        EventBus.getDefault().post(other);
        ImageEven mine = image("mine", app.getCacheDir());
        EventBus.getDefault().post(mine);
        // ProgressEven finds its image by fileName; 55 becomes that image's progress.
        EventBus.getDefault().post(new ProgressEven("mine", null, 55));
        assertEquals(Arrays.asList(2, 55), Arrays.asList(photos(a).size(), photos(a).get(1).progress));
        EventBus.getDefault().post(new ProgressEven("mine", null, 100));
        // Reaching 100% saves the list to SPUtils, and the saved JSON includes the file name.
        assertTrue(SPUtils.getInstance().getString("create_expense_img_list").contains("mine.jpg"));
        ImageEven done = image("mine", app.getCacheDir());
        done.id = "B-mine";
        // A second ImageEven with the same fileName and an id updates the existing entry instead
        // of adding one. After "second" is added, "mine" moves to index 2 and still carries
        // B-mine, and the count is 2.
        EventBus.getDefault().post(done);
        ImageEven second = image("second", app.getCacheDir());
        EventBus.getDefault().post(second);
        assertEquals(Arrays.asList("发票影像(2)", "B-mine"), Arrays.asList(a.mTvImageCount.getText().toString(), photos(a).get(2).id));
        EventBus.getDefault().post(new DeleteImageEven(second.imagePath));
        assertEquals("发票影像(1)", a.mTvImageCount.getText().toString());

        // Pressing back with images in the list asks first. Cancel keeps the screen open; confirm
        // finishes it and empties the saved list.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tapInDialog("取消");
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tapInDialog("确定");
        assertTrue(a.isFinishing());
        assertEquals("", SPUtils.getInstance().getString("create_expense_img_list"));
    }

    /** CreateExpenseDelegateImpl: each picker's request code, screen type and answer; each answer is given once. */
    @Test
    public void pickersUseTheirRequestCodesAndAnswerThePageOnce() throws Exception {
        // Each row holds the handler, the request JSON, the expected request code and the expected
        // "extra:webview_type". A -1 means the intent carries no such extra, because -1 is the
        // getIntExtra default used here. All six handlers open SearchCommonActivity with the
        // page's URL.
        signIn();
        CreateExpenseAccountActivity a = openCreate(null);
        String u = server.searchUrl("staff");
        Object[][] pickers = {
                {"MS_AppSelectPersonnel", "{'data':{'url':'" + u + "','corpId':'C1'}}", 2, 1},
                {"MS_AppSelectCompany", "{'data':{'url':'" + u + "','type':'1'}}", 1, -1},
                {"MS_AppSelectProject", "{'success':'1','data':{'corpId':'C1','url':'" + u + "'}}", 273, 7},
                {"MS_AppSelectReimbTypeList", "{'success':'1','data':{'url':'" + u + "'}}", 32, 12},
                {"MS_AppSelectOutFeeType", "{'data':{'url':'" + u + "'}}", 33, 13},
                {"MS_AppSelectTravelType", "{'success':'1','data':{'url':'" + u + "','corpId':'C1'}}", 34, 14},
        };
        for (Object[] p : pickers) {
            String handler = (String) p[0];
            pageSends(a.mJsWebview, handler, json((String) p[1]));
            ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(handler, p[2], pick.requestCode);
            assertEquals(handler, p[3], pick.intent.getIntExtra("extra:webview_type", -1));
            assertEquals(SearchCommonActivity.class.getName(), pick.intent.getComponent().getClassName());
            assertEquals(handler, u, pick.intent.getStringExtra("extra:url"));
            SearchBean bean = new SearchBean();
            bean.corpId = "C9";
            bean.corpName = "picked corp";
            bean.name = "picked " + handler;
            Intent result = new Intent().putExtra("extra:search_item", bean);
            shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, result);
            JSONObject data = answerTo(a.mJsWebview, handler).getJSONObject("data");
            // The company picker answers with the picked corpName, and the others answer with the
            // bean's name.
            assertEquals(handler, pick.requestCode == 1 ? "picked corp" : bean.name,
                    data.getString(pick.requestCode == 1 ? "corpName" : "name"));
            // The AddOrder posted after the answer must not produce another answer, which shows
            // each callback is answered once and then dropped.
            int answers = pageGot(a.mJsWebview).size();
            EventBus.getDefault().post(new AddOrder("{}")); // answered callbacks are dropped
            assertEquals(handler, answers, pageGot(a.mJsWebview).size());
        }
    }

    @Test
    public void projectPickerSearchesTheCompanysProjectsAndAnswersThePage() throws Exception {
        signIn();
        CreateExpenseAccountActivity a = openCreate(null);
        pageSends(a.mJsWebview, "MS_AppSelectProject", json("{'success':'1','data':{'corpId':'C1','url':'" + server.searchUrl("project") + "'}}"));
        // 273 is the project picker's request code. The first project row's name comes back to the
        // page as projectName.
        assertEquals(273, pickFirstRow(a));
        assertEquals("办公楼改造", answerTo(a.mJsWebview, "MS_AppSelectProject").getJSONObject("data").getString("projectName"));
    }

    @Test
    public void pageOpensOrderSelectAndReimbursementEditAndTogglesThePhotoList() throws Exception {
        signIn();
        CreateExpenseAccountActivity a = openCreate(null);
        // Order selection opens CommonWebviewActivity with webview type 10. The order then returns
        // as an AddOrder event, and its data is passed to the page as the answer.
        pageSends(a.mJsWebview, "MS_AppOpenSelectOrder", json("{'success':'1','data':{'url':'" + server.url() + "h5/order.htm'}}"));
        Intent order = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonWebviewActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(10, order.getIntExtra("extra:webview_type", -1));
        EventBus.getDefault().post(new AddOrder(json("{'success':'1','data':{'orderNo':'O1'}}")));
        assertEquals("O1", answerTo(a.mJsWebview, "MS_AppOpenSelectOrder").getJSONObject("data").getString("orderNo"));

        pageSends(a.mJsWebview, "MS_AppOpenReimbEdit", json("{'success':'1','data':{'url':'" + server.url() + "h5/edit.htm','reimbInfo':'{}'}}"));
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(ExpenseAccountDetailsActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen gets a Reimbursement built from the page data, with reimbStatus "09",
        // dataSource "ZEJ_MAN" and the page's URL.
        Reimbursement r = edit.getParcelableExtra("extra:reimbursement_item");
        assertEquals(Arrays.asList("09", "ZEJ_MAN", server.url() + "h5/edit.htm"), Arrays.asList(r.reimbStatus, r.dataSource, r.url));

        // showBillAddBtnFlag "0" hides the photo list. A data object without the flag shows it
        // again.
        pageSends(a.mJsWebview, "MS_AppShowBillAddBtn", json("{'success':'1','data':{'showBillAddBtnFlag':'0'}}"));
        assertEquals(View.GONE, a.mRecPhoto.getVisibility());
        pageSends(a.mJsWebview, "MS_AppShowBillAddBtn", json("{'success':'1','data':{}}"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rec_photo).getVisibility());
    }
}
