/*
 * Path helpers for the app's external-storage directory, plus small file operations.
 * getAppCachePath builds "<storage root>/<package name>/", which relies on SolvodorApplication
 * having set its instance in onCreate.
 */
package com.melmebex.upgrade.utils;

import android.os.Environment;

import com.solvodor.cordova.SolvodorApplication;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    /**
     * sd卡根目录，不可用时为null
     */
    public static String getSdCardPath() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 应用在sd卡上的目录名
     */
    public static String getPackagePath() {
        return "/" + SolvodorApplication.getInstance().getPackageName() + "/";
    }

    /**
     * 应用资源目录(www.zip解压目录)
     */
    public static String getAppCachePath() {
        return getSdCardPath() + getPackagePath();
    }

    public static boolean isFileDirExist(String path) {
        return new File(path).exists();
    }

    public static boolean createDir(String path) {
        // Also returns false when the directory already exists, because mkdirs reports only
        // whether it created something.
        return new File(path).mkdirs();
    }

    public static void forceDelete(File file) throws IOException {
        // Deletes children depth-first before the file itself. listFiles returns null for a plain
        // file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                forceDelete(child);
            }
        }
        // A file that is already gone is not an error. One that exists but cannot be deleted
        // raises IOException, and deletions made before that stay done.
        if (file.exists() && !file.delete()) {
            throw new IOException("Unable to delete " + file);
        }
    }
}
