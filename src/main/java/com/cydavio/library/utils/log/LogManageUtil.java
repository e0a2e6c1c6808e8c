/*
 * Checks whether the log folder and a fixed Store folder exist, and packs the log folder into one
 * zip. The log folder path is read from LogUtil.LOG_FOLDER_PATH on each call, so results follow
 * whatever path LogUtil.configure last set. compressFolder rebuilds the zip under the app's
 * external cache directory and stores its path in zipLogFilePath, which getZipLogFIlePath returns.
 */
package com.cydavio.library.utils.log;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * log 管理类
 */

public class LogManageUtil {

    private static final String TAG = LogManageUtil.class.getSimpleName();

    private static final String LOG_FILE_FOLDER = "VelbevioLog";
    private static final String ZIP_NAME = "VelbevioLog.zip";

    /**
     * Fixed folder that only isExistStoreLogFolder checks; nothing in this class writes to it.
     */
    private static final String STORE_LOG_FOLDER_PATH = Environment.getExternalStorageDirectory() + File.separator + "Store";

    /*压缩包存储路径*/
    private String zipLogFilePath = Environment.getExternalStorageDirectory() + File.separator + LOG_FILE_FOLDER + File.separator + ZIP_NAME;

    /**
     * Reused list of source folders for ZipUtil; compressFolder clears it first, so each call zips
     * only the one log folder.
     */
    private List<String> logFiles;
    private Context context;

    public LogManageUtil(Context context) {
        this.context = context;
        logFiles = new ArrayList<>();
    }

    /**
     * 判断是否存在 log 文件夹
     */
    public boolean isExistLogFolder() {
        boolean isExist = false;

        File logFolder = new File(LogUtil.LOG_FOLDER_PATH);

        // A plain file at the path counts as missing.
        if (logFolder.exists() && (logFolder.isDirectory())) {
            isExist = true;
        }

        return isExist;
    }

    /**
     * 判断 log 文件夹是否存在
     */
    public boolean isExistStoreLogFolder() {
        boolean isExist = false;

        File logFolder = new File(STORE_LOG_FOLDER_PATH);

        if (logFolder.exists() && (logFolder.isDirectory())) {
            isExist = true;
        }

        return isExist;
    }

    /**
     * 获取log 文件夹，不存在时返回 null
     */
    public File getLogFolder() {
        File file = null;

        if (isExistLogFolder()) {
            file = new File(LogUtil.LOG_FOLDER_PATH);
        }

        return file;
    }

    /**
     * 文件夹压缩，并返回压缩后文件，失败时返回 null
     */
    public File compressFolder() {
        File file = null;

        try {

            // Overwrites the field's external-storage default, so getZipLogFIlePath returns that
            // default until this has run at least once.
            zipLogFilePath = context.getExternalCacheDir() + File.separator + LOG_FILE_FOLDER + File.separator + ZIP_NAME;
            LogUtil.d(TAG, "日志压缩包路径:" + zipLogFilePath);
            file = new File(zipLogFilePath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdir();
            }

            /*先删除压缩文件*/
            if (file.exists() && file.isFile()) {
                file.delete();
            }

            logFiles.clear();
            logFiles.add(LogUtil.LOG_FOLDER_PATH);
            ZipUtil.zipFolders(logFiles, zipLogFilePath);

            if (file.exists()) {
                return file;
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取压缩包路径
     */
    public String getZipLogFIlePath() {
        return zipLogFilePath;
    }
}
