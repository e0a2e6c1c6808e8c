/*
 * A singleton that init installs as the process-wide default handler for uncaught exceptions. On a
 * crash it writes a timestamped log with the time, the device model and SDK level, the thread name
 * and the stack trace into the configured folder, then calls the listener. init must run first: a
 * null folder or listener makes the handler itself throw.
 */
package com.cydavio.library.utils;

import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把异常写入崩溃日志目录，再交给监听者
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public interface UncaughtExceptionHanlderListener {
        void handlerUncaughtException();
    }

    private static final CrashHandler INSTANCE = new CrashHandler();

    private String mCrashLogDir;
    private UncaughtExceptionHanlderListener mListener;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(String crashLogDir, UncaughtExceptionHanlderListener listener) {
        mCrashLogDir = crashLogDir;
        mListener = listener;
        // This replaces any earlier default handler, which is not kept or called.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrashLog(thread, ex);
        // The listener runs even when saveCrashLog returned null.
        mListener.handlerUncaughtException();
    }

    /**
     * 写入 crash-时间.log，返回日志文件，失败时返回 null
     */
    public File saveCrashLog(Thread thread, Throwable ex) {
        File dir = new File(mCrashLogDir);
        // The mkdirs result is ignored. If the folder cannot be made, opening the file fails and
        // null is returned.
        dir.mkdirs();
        // A pattern with milliseconds gives names like crash-yyyyMMdd-HHmmss-SSS.log, so two
        // crashes in the same second still get separate files.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.getDefault()).format(new Date());
        File file = new File(dir, "crash-" + time + ".log");
        // Mostly a failure to open the file reaches the catch, because PrintWriter records write
        // errors instead of throwing them. Try-with-resources closes the file before the result is
        // handed back.
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            writer.println("time: " + time);
            writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", sdk " + Build.VERSION.SDK_INT);
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
