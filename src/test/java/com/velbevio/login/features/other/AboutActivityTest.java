/*
 * Opens AboutActivity, checks its version label, then taps the update row twice. With the server
 * at version 1, a toast says the app is the newest. After setVersion(2, 1, ...), an alert titled
 * with 1.2 shows the server's notes, and the finally block puts the server back at version 1.
 */
package com.velbevio.login.features.other;

import android.view.View;
import android.widget.TextView;

import com.velbevio.login.R;
import com.velbevio.login.features.login.LoginTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** About shows the version; its check says it is the newest, or offers the server's newer one. */
public class AboutActivityTest extends LoginTestBase {

    @Test
    public void checkSaysNewestThenOffersTheServersUpdate() {
        View root = Robolectric.buildActivity(AboutActivity.class).setup().get().getWindow().getDecorView();
        assertEquals("版本号：1.0", ((TextView) root.findViewById(R.id.version_name_tv)).getText().toString());

        tap(root, R.id.update_version_layout);
        waitFor(() -> "当前已是最新版本".equals(lastToast()));

        // Recorded toasts are cleared, so the earlier newest-version toast cannot be mistaken for
        // the second check's result.
        ShadowToast.reset();
        server.setVersion(2, 1, "修复若干问题");
        try {
            tap(root, R.id.update_version_layout);
            android.app.AlertDialog offer = alert("发现新版本 1.2");
            assertEquals("修复若干问题", shadowOf(offer).getMessage().toString());
        } finally {
            server.setVersion(1, 1, "");
        }
    }
}
