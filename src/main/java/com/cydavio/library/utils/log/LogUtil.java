/*
 * Wraps a log4j logger that writes tagged messages to a rolling text file, set up through
 * LogConfigurator. configure must run first: it resolves the public static LOG_FOLDER_PATH and
 * LOG_FILE_PATH, which LogManageUtil also reads, then sets up the file appender and caches the
 * named logger in mLogger. The i, d, e and w methods each forward to a private helper that writes
 * "[tag] msg" at the matching level while DEBUG is true.
 */
package com.cydavio.library.utils.log;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.blankj.utilcode.util.ObjectUtils;
import com.cydavio.library.config.PublicConfig;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * 日志工具类
 *
 */

public class LogUtil {
    private static final String TAG = LogUtil.class.getSimpleName();

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes; at this size the file rolls over to a backup.
     */
    private static final long LOG_FILE_SIZE = 5 * 1024 * 1024;

    private static final String LOGGER_NAME = "VelbevioLog";

    /**
     * 是否开启日志
     */
    public static final boolean DEBUG = true;
    /**
     * 应用名称，用于日志文件夹名称
     */
    private static final String APP_NAME = "wncs";

    private static Logger mLogger = null;

    /**
     * Default used until configure calls createLogFileDir, which overwrites both paths.
     */
    public static String LOG_FOLDER_PATH = Environment.getExternalStorageDirectory() + File.separator + APP_NAME + "log";

    public static String LOG_FILE_PATH = LOG_FOLDER_PATH + File.separator + "log.txt";

    static public void configure(Context context) {
        createLogFileDir(context);
        final LogConfigurator logConfigurator = new LogConfigurator();

        logConfigurator.setFileName(LOG_FILE_PATH);
        logConfigurator.setRootLevel(Level.DEBUG);
        //设置压缩备份
        logConfigurator.setMaxBackupSize(3);
        logConfigurator.setLevel("org.apache", Level.DEBUG);
        logConfigurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
        logConfigurator.setMaxFileSize(LOG_FILE_SIZE);
        // Each event is flushed at once, so the file already holds it when it is read or zipped.
        logConfigurator.setImmediateFlush(true);

        logConfigurator.setUseFileAppender(true);
        // Output goes only to the file; these calls do not show in logcat.
        logConfigurator.setUseLogCatAppender(false);

        logConfigurator.configure();
        mLogger = getLoggerInstance();
    }

    /**
     * 获取Logger实例
     */
    private static Logger getLoggerInstance() {
        return Logger.getLogger(LOGGER_NAME);
    }

    private static void debugLogger(String tag, String msg) {
        if (DEBUG) {
            // If configure has not set mLogger yet, this call only looks up the logger, and this
            // call's message is not written.
            if (mLogger != null) {
                mLogger.debug("[" + tag + "] " + msg);
            } else {
                // 初始化Logger实例
                mLogger = getLoggerInstance();
            }
        }
    }

    private static void errorLogger(String tag, String msg) {
        if (DEBUG) {
            if (mLogger != null) {
                mLogger.error("[" + tag + "] " + msg);
            } else {
                // 初始化Logger实例
                mLogger = getLoggerInstance();
            }
        }
    }

    private static void warnLogger(String tag, String msg) {
        if (DEBUG) {
            if (mLogger != null) {
                mLogger.warn("[" + tag + "] " + msg);
            } else {
                // 初始化Logger实例
                mLogger = getLoggerInstance();
            }
        }
    }

    private static void infoLogger(String tag, String msg) {
        if (DEBUG) {
            if (mLogger != null) {
                mLogger.info("[" + tag + "] " + msg);
            } else {
                // 初始化Logger实例
                mLogger = getLoggerInstance();
            }
        }
    }

    /*创建文件路径*/
    private static void createLogFileDir(Context context) {
        // A non-empty path from PublicConfig wins; otherwise the app's external cache directory
        // plus APP_NAME is used, e.g. /a/cache gives /a/cache/wncs/log.txt.
        if (ObjectUtils.isNotEmpty(PublicConfig.getInstance().getLogFilePath())) {
            LOG_FOLDER_PATH = PublicConfig.getInstance().getLogFilePath();
        } else {
            LOG_FOLDER_PATH = context.getExternalCacheDir() + File.separator + APP_NAME;
        }

        LOG_FILE_PATH = LOG_FOLDER_PATH + File.separator + "log.txt";

        File file = new File(LOG_FILE_PATH);
        if (!file.exists()) {
            // Creates the folder and any missing parents; the result goes to Android Log because
            // log4j is not configured yet.
            if (file.getParentFile().mkdirs()) {
                Log.d(TAG, "创建文件路径成功" + file.getParent());
            } else {
                Log.d(TAG, "创建文件路径失败" + file.getParent());
            }
        }
    }

    public static void i(String tag, String msg) {
        infoLogger(tag, msg);
    }

    public static void d(String tag, String msg) {
        debugLogger(tag, msg);
    }

    public static void e(String tag, String msg) {
        errorLogger(tag, msg);
    }

    public static void w(String tag, String msg) {
        warnLogger(tag, msg);
    }
}
