/*
 * Opens CommonWebviewActivity for different page types and acts as its page through the bridge:
 * pageSends plays a page call, answerTo reads the app's answer, and pageAnswers replies to a call
 * the app made. Save calls post WebviewRefreshEven events, which Refreshes collects, and pickers
 * are driven in the screens they start. Upload progress arrives as EventBus events that the
 * activity forwards to the page. State passes between screens through SPUtils, EventBus and the
 * shadow application's queue of started activities.
 */
package com.velbevio.weinicaishuicommonbusiness.features.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.blankj.utilcode.util.SPUtils;
import com.cydavio.library.webview.UploadHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.haibin.calendarview.CalendarView;
import com.velbevio.weinicaishuicommonbusiness.R;
import com.velbevio.weinicaishuicommonbusiness.common.even.ProgressEven;
import com.velbevio.weinicaishuicommonbusiness.common.even.WebviewRefreshEven;
import com.velbevio.weinicaishuicommonbusiness.features.widget.RangeDateSelectActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import testsupport.RoboTest;

import static com.velbevio.guotou.common.OpenCameraAndFileWebChromeTest.accepting;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CommonWebviewActivity's toolbar, saves, pickers, share and upload progress, as its page drives them. */
public class CommonWebviewActivityTest extends RoboTest {

    /**
     * Collects WebviewRefreshEven events in arrival order; a test registers it on the default
     * EventBus before opening the screen whose saves it checks.
     */
    public static class Refreshes {
        final List<WebviewRefreshEven> got = new ArrayList<>();

        @Subscribe
        public void on(WebviewRefreshEven e) {
            got.add(e);
        }
    }

    /**
     * The page URL ends in the type number, so a type of 0 loads h5/page0.htm; the title and
     * subtitle go in as extras, and a null subtitle is passed as null.
     */
    private CommonWebviewActivity open(int type, String subTitle) {
        Intent intent = new Intent(app, CommonWebviewActivity.class).putExtra("extra:webview_type", type)
                .putExtra("extra:url", server.url() + "h5/page" + type + ".htm")
                .putExtra("extra:webview_title", "标题").putExtra("extra:webview_sub_title", subTitle);
        return Robolectric.buildActivity(CommonWebviewActivity.class, intent).setup().get();
    }

    private static BridgeWebView web(CommonWebviewActivity a) {
        return a.findViewById(R.id.js_webview);
    }

    /** The data of the app's answer to the page's call of handler (sent by pageSends). */
    private static JSONObject answerTo(BridgeWebView web, String handler) throws Exception {
        // Scans every message the page got and returns the data of the first one whose responseId
        // is "cb_" plus the handler, so a handler called twice yields its first answer; if none is
        // found, the test fails.
        for (String m : pageGot(web)) {
            JSONObject o = new JSONObject(m);
            if (("cb_" + handler).equals(o.optString("responseId"))) return new JSONObject(o.getString("responseData"));
        }
        throw new AssertionError("no answer to " + handler + " in " + pageGot(web));
    }

    /** The page answers the app's latest call of handler, as its bridge script does. */
    private static void pageAnswers(BridgeWebView web, String handler, String data) throws Exception {
        // Keeps the callbackId of the last message that calls the handler, so the app's latest
        // call is the one answered.
        String callbackId = null;
        for (String m : pageGot(web)) {
            JSONObject o = new JSONObject(m);
            if (handler.equals(o.optString("handlerName"))) callbackId = o.getString("callbackId");
        }
        JSONObject answer = new JSONObject().put("responseId", callbackId).put("responseData", data);
        // The answer enters through the WebViewClient as a bridge message URL, the way the page's
        // bridge script hands messages to the app, and idling the main looper then runs the app's
        // answer handler.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BridgeWebView.MESSAGE_URL + Uri.encode(answer.toString()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next started intent, checks its target class and builds that activity from it, so
     * the new screen sees the extras it was started with.
     */
    private static <T extends android.app.Activity> T startNext(Class<T> type) {
        Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void basicInfoPagePicksADateThenSavesOnceThePageAccepts() throws Exception {
        loginAs("alice", "pw1234");
        Refreshes refreshes = new Refreshes();
        EventBus.getDefault().register(refreshes);
        CommonWebviewActivity a = open(CommonWebviewActivity.BASIC_INFORMATION, "保存");
        // BASIC_INFORMATION loads page0.htm, so its type value is 0.
        assertEquals(server.url() + "h5/page0.htm", shadowOf(web(a)).getLastLoadedUrl());

        pageSends(web(a), "MS_AppSelectDate", "{\"success\":\"1\",\"data\":{\"title\":\"出发日期\"}}");
        RangeDateSelectActivity picker = startNext(RangeDateSelectActivity.class);
        ((CalendarView) picker.findViewById(R.id.calendarView)).selectDay(2030, 5, 1);
        picker.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2030-5-1", answerTo(web(a), "MS_AppSelectDate").getJSONObject("data").getString("beginTs"));

        // tv_re_generate asks the page to save. A success of "0" must leave the screen open with
        // no refresh event, and a success of "1" must finish it and post one event carrying the
        // type and the page's data.
        a.findViewById(R.id.tv_re_generate).performClick();
        pageAnswers(web(a), "MS_AppPostSaveBaseInfo", "{\"success\":\"0\",\"msg\":\"请填写事由\"}");
        assertFalse(a.isFinishing());
        assertTrue(refreshes.got.isEmpty());
        a.findViewById(R.id.tv_re_generate).performClick();
        pageAnswers(web(a), "MS_AppPostSaveBaseInfo", "{\"success\":\"1\",\"data\":{\"reason\":\"出差\"}}");
        assertTrue(a.isFinishing());
        assertEquals(CommonWebviewActivity.BASIC_INFORMATION, refreshes.got.get(0).type);
        assertEquals("出差", refreshes.got.get(0).jsonObject.getString("reason"));
    }

    @Test
    public void payeeSaveClosesWhileCostDetailSaveStaysAndReportsTheTotal() throws Exception {
        Refreshes refreshes = new Refreshes();
        EventBus.getDefault().register(refreshes);
        CommonWebviewActivity payee = open(CommonWebviewActivity.PAYEE, "保存");
        payee.findViewById(R.id.tv_re_generate).performClick();
        pageAnswers(web(payee), "MS_AppPostSavePayee", "{\"success\":\"0\",\"msg\":\"账号有误\"}");
        assertFalse(payee.isFinishing());
        payee.findViewById(R.id.tv_re_generate).performClick();
        pageAnswers(web(payee), "MS_AppPostSavePayee", "{\"success\":\"1\",\"data\":{\"bankAccount\":\"6222\"}}");
        assertTrue(payee.isFinishing());
        assertEquals("6222", refreshes.got.get(0).jsonObject.getString("bankAccount"));

        // A cost detail save of "1" keeps the screen open and posts the total as the event's
        // value; it is the second event because the payee save posted the first.
        CommonWebviewActivity detail = open(CommonWebviewActivity.DETAIL_CLASSIFY, "保存");
        detail.findViewById(R.id.tv_re_generate).performClick();
        pageAnswers(web(detail), "MS_AppPostSaveCostDetail", "{\"success\":\"1\",\"data\":{\"totalAmt\":\"128.50\"}}");
        assertFalse(detail.isFinishing());
        assertEquals(CommonWebviewActivity.DETAIL_CLASSIFY, refreshes.got.get(1).type);
        assertEquals("128.50", refreshes.got.get(1).value);
    }

    @Test
    public void toolbarFollowsTheType() {
        SPUtils.getInstance().put("createMy_APPLIC", server.url() + "h5/createApply.htm");
        // An apply list shows no save text but does show a create icon, which opens a create
        // screen of type CREATE_APPLIY on the URL stored under createMy_APPLIC; that screen hides
        // the create icon.
        CommonWebviewActivity list = open(CommonWebviewActivity.MY_APPLY_LIST, null);
        assertEquals(View.GONE, list.findViewById(R.id.tv_re_generate).getVisibility());
        list.findViewById(R.id.iv_create).performClick();
        CommonWebviewActivity create = startNext(CommonWebviewActivity.class);
        assertEquals(CommonWebviewActivity.CREATE_APPLIY, create.getIntent().getIntExtra("extra:webview_type", -1));
        assertEquals(server.url() + "h5/createApply.htm", shadowOf(web(create)).getLastLoadedUrl());
        assertEquals(View.GONE, create.findViewById(R.id.iv_create).getVisibility());

        // INDEPENDENT hides the whole toolbar, and ADD_TRAVEL hides its title and save text even
        // when a subtitle is given.
        assertEquals(View.GONE, open(CommonWebviewActivity.INDEPENDENT, null).findViewById(R.id.common_toolbar).getVisibility());
        CommonWebviewActivity travel = open(CommonWebviewActivity.ADD_TRAVEL, "保存");
        assertEquals(View.GONE, travel.findViewById(R.id.tv_name).getVisibility());
        assertEquals(View.GONE, travel.findViewById(R.id.tv_re_generate).getVisibility());
    }

    @Test
    public void rangeAndCityPicksAnswerThePage() throws Exception {
        CommonWebviewActivity a = open(CommonWebviewActivity.COMMON_COMMON, null);
        pageSends(web(a), "MS_AppSelectDateRange", "{\"success\":\"1\",\"data\":{\"CAN_LIMIT\":false}}");
        RangeDateSelectActivity picker = startNext(RangeDateSelectActivity.class);
        CalendarView calendar = picker.findViewById(R.id.calendarView);
        // 2020 is a leap year, so 28 Feb to 1 Mar passes through 29 Feb and daysCount is 2, the
        // number of days between the two picks.
        calendar.selectDay(2020, 2, 28);
        calendar.selectDay(2020, 3, 1);
        picker.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject range = answerTo(web(a), "MS_AppSelectDateRange").getJSONObject("data");
        assertEquals("2020-2-28", range.getString("beginTs"));
        assertEquals("2020-3-1", range.getString("endTs"));
        assertEquals("2", range.getString("daysCount"));

        // The device location is set to a city and location permission is granted, so the city
        // picker's first row is that city; picking it answers the page with cityName and records
        // the city under record_city.
        BDLocation here = new BDLocation();
        here.setCity("杭州市");
        LocationClient.setDeviceLocation(here);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        pageSends(web(a), "MS_AppSelectCity", "{\"success\":\"1\",\"data\":{\"tableType\":1}}");
        DialogFragment cities = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("CityPicker");
        ListView rows = (ListView) cities.getView();
        rows.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("杭州市", answerTo(web(a), "MS_AppSelectCity").getJSONObject("data").getString("cityName"));
        assertTrue(SPUtils.getInstance().getString("record_city").contains("杭州市"));
        // Clearing the device location keeps it from reaching later tests.
        LocationClient.setDeviceLocation(null);
    }

    @Test
    public void shareButtonAndThrottledUploadProgress() throws Exception {
        CommonWebviewActivity a = open(CommonWebviewActivity.COMMON_COMMON, null);
        // A share setup relabels the top-right text and makes its click start a chooser around a
        // send intent whose text is shareContent, a space, then shareUrl.
        pageSends(web(a), "MS_AppInitShareBtn", "{\"success\":\"1\",\"data\":{\"shareUrl\":\"http://s/1\",\"shareTitle\":\"报销单\",\"shareContent\":\"请查看\"}}");
        assertEquals("分享", ((android.widget.TextView) a.findViewById(R.id.tv_re_generate)).getText().toString());
        a.findViewById(R.id.tv_re_generate).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("请查看 http://s/1", send.getStringExtra(Intent.EXTRA_TEXT));

        // Progress 1 to 18 without a file URL sends the page nothing; the event at 100 with a URL
        // sends exactly one ML_AppUploadProgress message.
        for (int p = 1; p < 19; p++) EventBus.getDefault().post(new ProgressEven("a.jpg", null, p));
        assertEquals(0, progressMessages(web(a)));
        EventBus.getDefault().post(new ProgressEven("a.jpg", "http://f/1", 100));
        assertEquals(1, progressMessages(web(a)));
        List<String> sent = pageGot(web(a));
        // The message's data field is itself a JSON string whose inner data holds the fileId and
        // fileUrl.
        JSONObject progress = new JSONObject(new JSONObject(sent.get(sent.size() - 1)).getString("data")).getJSONObject("data");
        assertEquals("a.jpg http://f/1", progress.getString("fileId") + " " + progress.getString("fileUrl"));
    }

    @Test
    public void pageFileInputGetsThePickedFileOrNothingOnCancel() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        CommonWebviewActivity a = open(CommonWebviewActivity.PAYEE, "保存");
        List<Uri[]> got = new ArrayList<>();
        Uri picked = Uri.parse("content://media/external/images/9");
        // Runs the chooser twice: an OK result must pass the picked URI as a one-element array, a
        // cancel must pass null, and both must use request code FILE_SELECTED.
        for (int resultCode : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            shadowOf(web(a)).getWebChromeClient().onShowFileChooser(web(a), got::add, accepting("image/*"));
            ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(UploadHandler.FILE_SELECTED, chooser.requestCode);
            shadowOf(a).receiveResult(chooser.intent, resultCode, new Intent().setData(picked));
        }
        assertArrayEquals(new Uri[]{picked}, got.get(0));
        assertNull(got.get(1));
    }

    /**
     * Counts the messages sent to the page that call ML_AppUploadProgress.
     */
    private static int progressMessages(BridgeWebView web) throws Exception {
        int n = 0;
        for (String m : pageGot(web)) {
            if ("ML_AppUploadProgress".equals(new JSONObject(m).optString("handlerName"))) n++;
        }
        return n;
    }
}
