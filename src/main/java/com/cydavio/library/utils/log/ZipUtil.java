/*
 * Writes folders and files into one zip archive, recursing through directories.
 */
package com.cydavio.library.utils.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩工具
 */
public class ZipUtil {

    /**
     * 把若干文件夹（或文件）压缩到 zipFilePath，每个文件夹以自己的名字作为压缩包内的根目录
     */
    public static void zipFolders(List<String> folderPaths, String zipFilePath) throws IOException {
        // The stream is closed even when an entry fails. Paths that do not exist are skipped
        // without error. Two roots with the same name produce duplicate entry names, which
        // ZipOutputStream rejects with a ZipException.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFilePath))) {
            for (String path : folderPaths) {
                File file = new File(path);
                if (file.exists()) {
                    zipFile(file, file.getName(), out);
                }
            }
        }
    }

    private static void zipFile(File file, String entryName, ZipOutputStream out) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // An explicit entry ending in "/" keeps empty folders in the archive.
            out.putNextEntry(new ZipEntry(entryName + "/"));
            out.closeEntry();
            // listFiles can return null on an I/O error, and then only the directory entry is
            // written.
            if (children != null) {
                for (File child : children) {
                    zipFile(child, entryName + "/" + child.getName(), out);
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(entryName));
        try (InputStream in = new FileInputStream(file)) {
            // The file is copied through an 8 KB buffer until read returns -1.
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        }
        out.closeEntry();
    }
}
