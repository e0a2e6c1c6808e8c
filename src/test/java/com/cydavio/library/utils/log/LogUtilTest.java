/*
 * Starts the splash screen with storage permissions granted, then checks three things: LogUtil
 * writes an error line to the configured file under the external cache dir, LogManageUtil zips
 * that folder to a fixed path, and a second zip reuses the same path.
 */
package com.cydavio.library.utils.log;

import android.Manifest;

import com.velbevio.login.features.other.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import testsupport.RoboTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Once the splash has configured it, LogUtil writes a file log, and LogManageUtil zips the log folder. */
public class LogUtilTest extends RoboTest {

    @Test
    public void splashConfiguresTheFileLogAndTheFolderIsZipped() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        File log = new File(app.getExternalCacheDir(), "wncs/log.txt");
        // Setting up the splash must have set LOG_FILE_PATH to this external cache path.
        assertEquals(log.getPath(), LogUtil.LOG_FILE_PATH);

        LogUtil.e("T2", "upload failed: 42");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // The written line must carry the level and the bracketed tag before the message.
        assertTrue(text, text.contains("ERROR") && text.contains("[T2] upload failed: 42"));

        LogManageUtil logs = new LogManageUtil(app);
        File zip = logs.compressFolder();
        assertEquals(new File(app.getExternalCacheDir(), "VelbevioLog/VelbevioLog.zip"), zip);
        // Collects every entry name in the archive so the failure message lists them.
        List<String> names = new ArrayList<>();
        try (ZipFile archive = new ZipFile(zip)) {
            for (ZipEntry entry : java.util.Collections.list(archive.entries())) {
                names.add(entry.getName());
            }
        }
        assertTrue(names.toString(), names.contains("wncs/log.txt"));
        // Calling compressFolder again returns the same path, not a numbered copy.
        assertEquals("a second zip is made afresh", zip, logs.compressFolder());
    }
}
