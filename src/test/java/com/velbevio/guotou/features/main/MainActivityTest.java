/*
 * Checks the home screen against the test server. After login, MainActivity must fetch the home
 * info, store each URL named in KEYS under its key, and wire its first five buttons to their
 * screens. With an expired token, the failed call must show a toast and leave previously stored
 * URLs untouched. The first test relies on the server writing the URLs with its own address as
 * prefix.
 */
package com.velbevio.guotou.features.main;

import android.content.Intent;
import android.view.ViewGroup;

import com.blankj.utilcode.util.SPUtils;
import com.velbevio.expenseaccount.features.MyExpenseAccountActivity;
import com.velbevio.expenseaccount.features.reimbursement.CreateExpenseAccountActivity;
import com.velbevio.guotou.features.webview.WebViewActivity;
import com.velbevio.invoicefolder.features.imagehandle.AddInvoiceActivity;
import com.velbevio.invoicefolder.features.invoice.MyTicketPackageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.RoboTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen stores every home URL from the server and its buttons open their screens. */
public class MainActivityTest extends RoboTest {

    /**
     * All 19 preference keys that the home-info response fills; each stored value must start with
     * the server address.
     */
    private static final String[] KEYS = {"my_reimb_list_url", "join_pack_url", "create_reimb_url", "bill_exceptions_url",
            "update_bill_del_status_url", "my_reimb_bill_result_url", "update_reimb_status_url", "user_center_url",
            "get_oss_config_url", "select_bill_url", "push_reimb_to_out_system_url", "submit_reimb_url",
            "my_new_reimb_detail_url", "my_old_reimb_detail_url", "is_up_load_image_url", "audit_result_page_url",
            "query_new_reimb_list_url", "bill_pack_index_url", "query_select_bill_num_url"};

    @Test
    public void homeStoresEveryUrlAndItsButtonsOpenTheirScreens() throws Exception {
        String token = loginAs("alice", "pw1234");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits on the last key in KEYS, treating it as the sign that the response has been stored
        // before every key is checked.
        waitFor(() -> !SPUtils.getInstance().getString("query_select_bill_num_url").isEmpty());
        for (String key : KEYS) {
            assertTrue(key, SPUtils.getInstance().getString(key).startsWith(server.url()));
        }
        // Only the audit result URL has the login token appended, e.g. server.url() +
        // "h5/auditResult.htm?token=" + token.
        assertEquals(server.url() + "h5/auditResult.htm?token=" + token, SPUtils.getInstance().getString("audit_result_page_url"));

        Class<?>[] screens = {WebViewActivity.class, MyTicketPackageActivity.class, AddInvoiceActivity.class,
                MyExpenseAccountActivity.class, CreateExpenseAccountActivity.class};
        // The buttons are the children of the first view under the content frame, in the same
        // order as screens; child i must start screens[i].
        ViewGroup buttons = (ViewGroup) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < screens.length; i++) {
            buttons.getChildAt(i).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Button 1 passes the stored bill-pack URL, and button 2 passes update type 1.
            if (i == 1) {
                assertEquals(SPUtils.getInstance().getString("bill_pack_index_url"), started.getStringExtra("extra:url"));
            } else if (i == 2) {
                assertEquals(1, started.getIntExtra("extra:update_type", 0));
            }
        }
    }

    /** A refused home-info call (an expired token) tells the user and keeps the URLs of the last good call. */
    @Test
    public void expiredTokenKeepsTheStoredUrls() {
        // A token that the server refuses, plus a URL stored before the activity starts, so that
        // an overwrite would show up.
        SPUtils.getInstance().put("token", "expired");
        SPUtils.getInstance().put("bill_pack_index_url", "http://kept/billPack.htm");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The toast is the sign that the refused call has finished.
        waitFor(() -> lastToast() != null);
        assertEquals("http://kept/billPack.htm", SPUtils.getInstance().getString("bill_pack_index_url"));
    }
}
