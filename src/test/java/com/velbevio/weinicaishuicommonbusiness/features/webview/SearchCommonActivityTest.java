/*
 * Opens SearchCommonActivity for one list type at a time, with the test server's list for that
 * kind as its URL, and checks the list by its adapter's item count or names. Typing filters
 * locally for some types and searches the server for others, and a drag loads the next page. A
 * pick or the add button finishes the screen with a SearchBean result. The last test round-trips
 * SearchBean through a Parcel, field by field.
 */
package com.velbevio.weinicaishuicommonbusiness.features.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.velbevio.weinicaishuicommonbusiness.R;
import com.velbevio.weinicaishuicommonbusiness.common.bean.SearchBean;
import com.velbevio.weinicaishuicommonbusiness.features.webview.SearchCommonActivity.Type;
import com.velbevio.weinicaishuicommonbusiness.features.webview.adpater.SearchDepartmentAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import testsupport.RoboTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SearchCommonActivity loads its type's list from the server, filters or searches, and returns the picked item. */
public class SearchCommonActivityTest extends RoboTest {

    /**
     * Extras come as key and value pairs, so their count must be even; an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private SearchCommonActivity open(int type, String kind, String... extras) {
        Intent intent = new Intent(app, SearchCommonActivity.class)
                .putExtra("extra:webview_type", type).putExtra("extra:url", server.searchUrl(kind));
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(SearchCommonActivity.class, intent).setup().get();
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.rec_search);
    }

    /**
     * Joins each item's corpName, or its name when corpName is null, each followed by a comma; an
     * empty list gives an empty string.
     */
    private static String names(Activity a) {
        StringBuilder s = new StringBuilder();
        for (SearchBean b : ((SearchDepartmentAdapter) list(a).getAdapter()).getData()) {
            s.append(b.corpName != null ? b.corpName : b.name).append(',');
        }
        return s.toString();
    }

    /** Types into the box as the user does; the screen searches a second after the last change. */
    private static void type(Activity a, String text) {
        ((EditText) a.findViewById(R.id.cp_search_box)).setText(text);
    }

    /**
     * Measures and lays the list out 480 pixels wide at the given height, so it creates views for
     * its rows and their view holders can be found.
     */
    private static RecyclerView laidOut(RecyclerView rv, int height) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, height);
        return rv;
    }

    /** A finger drag up the list and release: the list goes dragging, then idle at its end. */
    private static void dragUp(RecyclerView rv) {
        // All three events share one time; down is at y 600, and move and up are at y 400, a
        // 200-pixel drag up on a list laid out 2400 tall.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            laidOut(rv, 2400).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 200, action == MotionEvent.ACTION_DOWN ? 600 : 400, 0));
        }
    }

    /**
     * The screen must be finishing with RESULT_OK; the picked item is the parcelable
     * extra:search_item.
     */
    private static SearchBean result(Activity a) {
        ShadowActivity s = shadowOf(a);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        return s.getResultIntent().getParcelableExtra("extra:search_item");
    }

    @Test
    public void picksACompanyFromTheLocallyFilteredList() {
        SearchCommonActivity a = open(Type.COMPANY, "company", "extra:company_type", "1");
        waitFor(() -> list(a).getAdapter().getItemCount() == 2);
        // The company list filters without the server: 2 rows become 1 for the keyword, clearing
        // it brings back 2, and filtering again gives the same row, which the click returns.
        type(a, "贸易");
        waitFor(() -> list(a).getAdapter().getItemCount() == 1);
        type(a, "");
        waitFor(() -> list(a).getAdapter().getItemCount() == 2);
        type(a, "贸易");
        waitFor(() -> list(a).getAdapter().getItemCount() == 1);
        laidOut(list(a), 800).findViewHolderForAdapterPosition(0).itemView.performClick();
        SearchBean picked = result(a);
        assertEquals("C2", picked.corpId);
        assertEquals("示例贸易有限公司", picked.corpName);
    }

    @Test
    public void localFilterMatchesCodeOrNameForPayeesAndCorpNameOrNameForOthers() {
        SearchCommonActivity payee = open(Type.PAYEE_DEPARTMENT, "payeeDept", "extra:corp_id", "C1");
        waitFor(() -> list(payee).getAdapter().getItemCount() == 2);
        // The search button filters at once; for payee departments a keyword matches the code or
        // the name.
        type(payee, "HR");
        payee.findViewById(R.id.tv_search).performClick();
        assertEquals("人力资源部,", names(payee));
        type(payee, "财务");
        payee.findViewById(R.id.tv_search).performClick();
        assertEquals("财务部,", names(payee));

        SearchCommonActivity outFee = open(Type.OUT_FEE_TYPE, "outFeeType");
        waitFor(() -> list(outFee).getAdapter().getItemCount() == 2);
        type(outFee, "交通");
        outFee.findViewById(R.id.tv_search).performClick();
        assertEquals("外出交通费,", names(outFee));

        SearchCommonActivity travel = open(Type.TRAVEL_TYPE, "travelType");
        waitFor(() -> list(travel).getAdapter().getItemCount() == 2);
        type(travel, "培训");
        travel.findViewById(R.id.tv_search).performClick();
        assertEquals("培训,", names(travel));
        // For types other than payee the filter looks only at corpName or name, so this keyword
        // leaves the list empty.
        type(travel, "TRAIN");
        travel.findViewById(R.id.tv_search).performClick();
        assertEquals("", names(travel));
    }

    @Test
    public void remoteSearchPagesReplacesTheListAndAddsTheKeywordAsANewItem() {
        SearchCommonActivity a = open(Type.EXPENSE_PEOPLE, "staff", "hasBtn", "1");
        // The staff list's first page holds 10 rows, and a drag up loads 2 more.
        waitFor(() -> list(a).getAdapter().getItemCount() == 10);
        dragUp(list(a));
        waitFor(() -> list(a).getAdapter().getItemCount() == 12);
        // two searches at once: the answer to the earlier is dropped, so paging goes on from page 2
        a.findViewById(R.id.tv_search).performClick();
        a.findViewById(R.id.tv_search).performClick();
        // Waiting at least 500 ms gives a late answer to the first search time to arrive before
        // the count is checked.
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled && list(a).getAdapter().getItemCount() == 10);
        dragUp(list(a));
        waitFor(() -> list(a).getAdapter().getItemCount() == 12);
        // Typed keywords here search the server; a keyword with no match empties the list, and the
        // add button then returns the keyword as the new item's name.
        type(a, "王");
        waitFor(() -> names(a).equals("王芳,"));
        type(a, "无此人");
        waitFor(() -> list(a).getAdapter().getItemCount() == 0);
        a.findViewById(R.id.btn_add_apply).performClick();
        assertEquals("无此人", result(a).name);
    }

    /** The picked item crosses to the caller in a Parcel: every field must come back in its place. */
    @Test
    public void searchBeanSurvivesAParcelRoundTrip() throws Exception {
        SearchBean bean = new SearchBean();
        // Each public String field is set to its own name, so fields written or read out of order
        // fail the check below.
        for (Field f : SearchBean.class.getFields()) {
            if (f.getType() == String.class) f.set(bean, f.getName());
        }
        bean.loanTs = 1580428800000L;
        bean.searchType = Type.BROOWER_INFO;
        SearchBean child = new SearchBean();
        child.name = "child";
        bean.records = new ArrayList<>(Arrays.asList(child));

        Parcel p = Parcel.obtain();
        bean.writeToParcel(p, 0);
        // Reading must start from the beginning of the parcel's data.
        p.setDataPosition(0);
        SearchBean back = SearchBean.CREATOR.createFromParcel(p);
        p.recycle();

        for (Field f : SearchBean.class.getFields()) {
            if (f.getType() == String.class) assertEquals(f.getName(), f.get(back));
        }
        assertEquals(1580428800000L, back.loanTs);
        // searchType comes back as the item type.
        assertEquals(Type.BROOWER_INFO, back.getItemType());
        assertEquals("child", back.records.get(0).name);
    }
}
