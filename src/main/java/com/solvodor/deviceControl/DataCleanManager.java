/*
 * Recursively deletes the contents of the app's cache, files, databases and shared_prefs
 * directories, while leaving those top-level directories in place.
 */
package com.solvodor.deviceControl;

import android.content.Context;

import java.io.File;

/**
 * 清除本应用的数据：缓存、文件、数据库和SharedPreferences
 */
public class DataCleanManager {

    public static void cleanApplicationData(Context context) {
        deleteFilesIn(context.getCacheDir());
        deleteFilesIn(context.getFilesDir());
        // getDatabasePath with any name resolves inside the databases folder, so its parent is
        // that folder.
        deleteFilesIn(context.getDatabasePath("x").getParentFile());
        deleteFilesIn(new File(context.getApplicationInfo().dataDir, "shared_prefs"));
    }

    private static void deleteFilesIn(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteFilesIn(file);
            }
            // Directories are emptied first because delete fails on a non-empty one. Failed
            // deletes are silently ignored.
            file.delete();
        }
    }
}
