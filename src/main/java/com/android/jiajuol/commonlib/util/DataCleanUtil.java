/*
 * Empties the app's internal and external cache directories, walking each tree recursively.
 */
package com.android.jiajuol.commonlib.util;

import android.content.Context;

import java.io.File;

/**
 * 清除应用缓存
 */
public class DataCleanUtil {

    /**
     * 删除内部缓存目录和外部缓存目录下的全部内容，目录本身保留
     */
    public static void cleanApplicationCacheData(Context context) {
        // getExternalCacheDir can return null, for example when external storage is unavailable;
        // deleteChildren skips a null directory.
        deleteChildren(context.getCacheDir());
        deleteChildren(context.getExternalCacheDir());
    }

    private static void deleteChildren(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        // listFiles gives null for a path that is not a readable directory, which ends this
        // branch.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children go first because File.delete does not remove a directory that still has
                // entries.
                deleteChildren(file);
            }
            file.delete();
        }
    }
}
