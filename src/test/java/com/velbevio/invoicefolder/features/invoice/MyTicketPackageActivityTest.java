/*
 * Checks that the folder route loads exactly the URL passed as its extra into the bridge web view,
 * and that a back key finishes the activity when the web view has no earlier page.
 */
package com.velbevio.invoicefolder.features.invoice;

import android.view.KeyEvent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.velbevio.invoicefolder.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.RoboTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** /invoice/invoiceFolder loads the bill folder page it is given; back with no page history closes it. */
public class MyTicketPackageActivityTest extends RoboTest {

    @Test
    public void routeLoadsTheBillFolderPage() throws Exception {
        String url = server.url() + "h5/billPack.htm?token=" + loginAs("alice", "pw1234");
        ARouter.getInstance().build("/invoice/invoiceFolder").withString("extra:url", url).navigation();
        MyTicketPackageActivity a = Robolectric.buildActivity(MyTicketPackageActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        BridgeWebView web = a.findViewById(R.id.js_webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Only one page has been loaded, so back has no web history to return to and must close
        // the screen instead.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }
}
