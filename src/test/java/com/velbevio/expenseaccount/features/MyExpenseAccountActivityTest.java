/*
 * Opens the expense list by route after sign-in and drives its search round trip. The page, or the
 * on-screen button, opens SearchActivity for a result. The test builds that activity from the
 * launched intent, then feeds its result back to the list. The list then calls the page's
 * MS_AppPostSearchInfo handler with the keyword and date range, which the tests read back. A
 * detail request from the page opens the details screen with the parsed reimbursement.
 */
package com.velbevio.expenseaccount.features;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.velbevio.expenseaccount.ExpensePageTest;
import com.velbevio.expenseaccount.R;
import com.velbevio.expenseaccount.features.reimbursement.ExpenseAccountDetailsActivityDiscard;
import com.velbevio.weinicaishuicommonbusiness.common.bean.Reimbursement;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My expense accounts (route /expense/account) and its search screen. */
public class MyExpenseAccountActivityTest extends ExpensePageTest {

    @Test
    public void searchRefusesAnEmptyKeywordThenHandsKeywordAndRangeToThePage() throws Exception {
        signIn();
        MyExpenseAccountActivity list = open(ARouter.getInstance().build("/expense/account"), MyExpenseAccountActivity.class);
        // The list loads the URL the home presenter stored during signIn.
        assertEquals(SPUtils.getInstance().getString("my_reimb_list_url"), shadowOf(list.mJsWebview).getLastLoadedUrl());

        // The page's MS_AppOpenSearch call opens the search screen, just as the on-screen button
        // does in the next test.
        pageSends(list.mJsWebview, "MS_AppOpenSearch", "{}");
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open.intent).setup().get();
        // With the keyword box still empty, the search button only shows a toast and keeps the
        // screen open.
        search.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入关键字", lastToast());
        assertFalse(search.isFinishing());

        ((EditText) search.findViewById(R.id.cp_search_box)).setText("差旅");
        RecyclerView times = search.findViewById(R.id.rec_search);
        // The range list fills asynchronously, so the test waits for row 1, whose label the final
        // assertion expects as the date.
        waitFor(() -> times.findViewHolderForAdapterPosition(1) != null);
        times.findViewHolderForAdapterPosition(1).itemView.performClick();
        search.findViewById(R.id.tv_search).performClick();
        assertTrue(search.isFinishing());
        // Hands SearchActivity's own result code and intent back to the list, as the system would
        // when it finishes.
        shadowOf(list).receiveResult(open.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        JSONObject data = new JSONObject(callOf(list.mJsWebview, "MS_AppPostSearchInfo")).getJSONObject("data");
        assertEquals(Arrays.asList("差旅", "60天内"), Arrays.asList(data.getString("name"), data.getString("date")));
    }

    @Test
    public void searchWithoutRangeSendsEmptyDateAndCancelSendsNothing() throws Exception {
        signIn();
        MyExpenseAccountActivity list = open(ARouter.getInstance().build("/expense/account"), MyExpenseAccountActivity.class);
        list.findViewById(R.id.tv_to_search).performClick();
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        // A cancelled search that carries no data calls nothing on the page.
        shadowOf(list).receiveResult(open.intent, Activity.RESULT_CANCELED, null);
        assertNull(callOf(list.mJsWebview, "MS_AppPostSearchInfo"));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open.intent).setup().get();
        ((EditText) search.findViewById(R.id.cp_search_box)).setText("BX");
        // No range row is clicked, so the date field is sent as an empty string.
        search.findViewById(R.id.tv_search).performClick();
        shadowOf(list).receiveResult(open.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("", new JSONObject(callOf(list.mJsWebview, "MS_AppPostSearchInfo")).getJSONObject("data").getString("date"));

        // A success value of '1' with an id and number opens the details screen for a result,
        // carrying the parsed reimbursement.
        pageSends(list.mJsWebview, "MS_AppOpenReimbDetail", json("{'success':'1','data':{'id':'R15','applyReimbNo':'BX15'}}"));
        ShadowActivity.IntentForResult detail = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(ExpenseAccountDetailsActivityDiscard.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals("BX15", ((Reimbursement) detail.intent.getParcelableExtra("extra:reimbursement_item")).applyReimbNo);
    }
}
