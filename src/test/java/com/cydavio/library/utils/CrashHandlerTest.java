package com.cydavio.library.utils;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import testsupport.RoboTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The app's start installs the crash handler, which logs an uncaught exception under the app's crash log dir. */
public class CrashHandlerTest extends RoboTest {

    @Test
    public void startInstallsItAndItLogsUnderTheCrashDir() throws Exception {
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        File log = CrashHandler.getInstance().saveCrashLog(Thread.currentThread(), new IllegalStateException("boom"));
        assertEquals(new File(app.getProjectDir(), "crash"), log.getParentFile());
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("IllegalStateException: boom"));
    }
}
