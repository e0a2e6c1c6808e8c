/*
 * Deletes a file or a whole folder tree, depth first.
 */
package com.cydavio.library.utils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 删除文件或整个文件夹，路径不存在时也返回 true
     */
    public static boolean deleteDir(String path) {
        return deleteDir(new File(path));
    }

    private static boolean deleteDir(File file) {
        if (!file.exists()) {
            return true;
        }
        // listFiles returns null for a plain file, so files go straight to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Stops at the first child that cannot be deleted, leaving the rest of the tree in
                // place.
                if (!deleteDir(child)) {
                    return false;
                }
            }
        }
        return file.delete();
    }
}
