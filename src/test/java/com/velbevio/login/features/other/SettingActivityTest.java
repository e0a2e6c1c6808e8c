/*
 * Checks the settings screen against the test server for a user signed in with a phone number.
 * Once open, it must hide the bind row and load a Wi-Fi-only upload setting of off into both the
 * checkbox and DaoPrefs. Each of two clicks on the box must reach the server and DaoPrefs, and
 * tapping the About row must start AboutActivity.
 */
package com.velbevio.login.features.other;

import android.view.View;
import android.widget.CheckBox;

import com.velbevio.login.R;
import com.velbevio.login.features.login.LoginTestBase;
import com.velbevio.weinicaishuicommonbusiness.common.db.DaoPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The settings screen reads and sets the upload setting, hides the bind row for a bound user, opens About. */
public class SettingActivityTest extends LoginTestBase {

    @Test
    public void uploadSettingFollowsServerAndBindRowHidesForBoundUser() throws Exception {
        server.addUser("sven", "pw5555s", "13900000041", "站点一");
        signIn("sven", "pw5555s");
        View root = Robolectric.buildActivity(SettingActivity.class).setup().get().getWindow().getDecorView();
        CheckBox wifiOnly = root.findViewById(R.id.setting_cb);

        waitFor(() -> root.findViewById(R.id.binding_phone_layout).getVisibility() == View.GONE);
        waitFor(() -> !DaoPrefs.getInstance().getIsWifi());
        assertFalse(wifiOnly.isChecked());

        wifiOnly.performClick();
        // The server stores "1" once the box is on and "2" once it is off, so each wait needs both
        // the server and DaoPrefs to agree.
        waitFor(() -> "1".equals(server.uploadSetOf("sven")) && DaoPrefs.getInstance().getIsWifi());
        wifiOnly.performClick();
        waitFor(() -> "2".equals(server.uploadSetOf("sven")) && !DaoPrefs.getInstance().getIsWifi());

        tap(root, R.id.about_layout);
        assertEquals(AboutActivity.class.getName(), started(AboutActivity.class).getComponent().getClassName());
    }
}
