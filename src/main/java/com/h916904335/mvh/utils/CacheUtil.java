/*
 * Measures and empties the app's internal cache folder, and also the external one when external
 * storage is mounted. Both public methods walk the folder tree recursively, and the size comes
 * back as text with two decimals and a unit.
 */
package com.h916904335.mvh.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Size and clearing of the app's internal and external cache folders.
 */
public class CacheUtil {

    /**
     * Returns the total bytes of both cache trees as formatted by formatSize; for example, 2,048
     * bytes inside and 1,024 outside give 3,072 and "3.00KB".
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = folderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += folderSize(context.getExternalCacheDir());
        }
        return formatSize(size);
    }

    /**
     * Deletes everything in both cache folders; true when all of it went.
     */
    public static boolean clearAllCache(Context context) {
        boolean ok = deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // The &= lets clearing go on after a failure in the first folder while still reporting
            // false overall.
            ok &= deleteContents(context.getExternalCacheDir());
        }
        return ok;
    }

    private static long folderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            // A plain file counts its own length. A folder sums its children, and an unreadable
            // listing (null) adds nothing.
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    private static boolean deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return true;
        }
        boolean ok = true;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // A folder is emptied before its own delete, because File.delete fails on a
                // non-empty directory. The two top folders themselves are never removed.
                if (child.isDirectory()) {
                    ok &= deleteContents(child);
                }
                ok &= child.delete();
            }
        }
        return ok;
    }

    /**
     * For example 1536 gives "1.50KB"; under 1 KB gives "0MB", as SettingsActivity shows after clearing.
     */
    private static String formatSize(long bytes) {
        if (bytes < 1024) {
            return "0MB";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes / 1024.0;
        int unit = 0;
        // Divides by 1024 at each step, stopping at TB; for example, 3,145,728 bytes is 3072 KB,
        // then 3.00MB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString() + units[unit];
    }
}
