/*
 * Checks the defaults DaoPrefs gives on a fresh install. It also checks that getUserIdAndCropId
 * turns true only once a corp id is set for the stored user, and that an empty user string makes
 * getUser return null.
 */
package com.velbevio.weinicaishuicommonbusiness.common.db;

import com.velbevio.login.features.login.LoginTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** What DaoPrefs answers before anything is saved, and for a user cleared by logout. */
public class DaoPrefsTest extends LoginTestBase {

    @Test
    public void defaultsOnAFreshInstall() {
        DaoPrefs prefs = DaoPrefs.getInstance();
        assertTrue(prefs.getIsWifi());
        assertTrue(prefs.isFirstLogin());
        assertEquals(1000, prefs.getVersionCode());
        assertEquals(0, prefs.getDownloadId());
        assertNull(prefs.getUser());
        assertEquals("", DaoPrefs.getCityLastModifyTime());

        prefs.setUserInfo("{\"id\":\"U7\"}");
        assertFalse(prefs.getUserIdAndCropId());
        prefs.setUserIdAndCropId("C1");
        assertTrue(prefs.getUserIdAndCropId());
        // An empty string is what a cleared user looks like, and it must read back as no user.
        prefs.setUserInfo("");
        assertNull(prefs.getUser());
    }
}
