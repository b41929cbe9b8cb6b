/*
 * Prepares the web resources on first run and after each app version change. init compares the
 * stored app version with the installed one. If unzipping is still pending, it deletes the old www
 * folder on external storage, shows a wait dialog, and copies and unzips the bundled archive on a
 * worker thread. Results reach the caller only as INIT_FINISH or INIT_ERROR messages on the
 * handler given to init, which is kept in a static field along with the dialog. The isNeedUnzip
 * flag becomes false only after a finished init, so a failed run is tried again on the next call.
 */
package com.melmebex.upgrade;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.melmebex.common.AppConfig;
import com.melmebex.upgrade.utils.AssetCopyer;
import com.melmebex.upgrade.utils.FileUtil;
import com.melmebex.upgrade.utils.VersionSPUtil;
import com.melmebex.upgrade.utils.ZipUtil;
import com.melmebex.utils.WaitDialog;

import java.io.File;
import java.io.IOException;

/**
 * app初始化
 */
public class AppInit {

    /**
     * File name joined to the package directory to locate the archive after the asset copy; it is
     * unzipped there and then deleted.
     */
    private static final String DEAFAULT_ZIPNAME = "www.zip";

    private static WaitDialog waitDialog;
    private static Handler mHandler = null;

    public static void init(final Context context, Handler handler) {
        mHandler = handler;
        // 存储上次app版本号
        VersionSPUtil sp = new VersionSPUtil(context);
        String apkVersion = getVersion(context);
        String oldVersion = sp.getString("apkVersion", AppConfig.DEFAULT_APK_VERSION);
        // Any stored version other than the installed one, including the default on a fresh
        // install, wipes every saved key. isNeedUnzip then falls back to true and the resources
        // are unpacked again, and the stored wwwVersion also returns to its default.
        if (!oldVersion.equals(apkVersion)) {
            // 如果当前版本与上次不一致，清空记录，使其重新解压
            sp.clearAll();
        }
        // Saved after the clear so the new version survives it; AppVersionsInfoTask later reads
        // this key as versionMajor.
        sp.save("apkVersion", apkVersion);
        // 如果没有初始化过,从资产中拷贝www.zip到sd，并解压到sd相应目录中
        boolean isNeedUnzip = sp.getBoolean("isNeedUnzip", true);
        if (!isNeedUnzip) {
            // 不需要初始化
            sendCopyFinish(context);
        } else {
            // 需要初始化
            String sdCardPath = FileUtil.getSdCardPath();
            if (sdCardPath == null) {
                // sd卡不可用
                sendCopyError(context);
            } else {
                final String packageDir = sdCardPath + FileUtil.getPackagePath();
                String wwwPath = packageDir + "www/";
                // The existing www folder is removed before unpacking so no files from an earlier
                // unpack remain. A delete failure is only logged, and unpacking still goes ahead.
                if (FileUtil.isFileDirExist(wwwPath)) {
                    File file = new File(wwwPath);
                    try {
                        FileUtil.forceDelete(file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The dialog is static, so one created by an earlier call that was not dismissed
                // is shown again rather than duplicated.
                if (waitDialog == null) {
                    waitDialog = WaitDialog.show(context, "解压资源文件...", false, null);
                }
                waitDialog.show();
                // Copy and unzip run off the calling thread, so init returns at once and the
                // outcome arrives later through the handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        moveWWWFile(context, packageDir, DEAFAULT_ZIPNAME);
                    }
                }).start();

            }
        }
    }

    /**
     * Creates the package directory if needed, copies the assets into it, unzips packageDir +
     * zipFileName into that same directory and deletes the archive. An exception at any step sends
     * INIT_ERROR instead of INIT_FINISH and leaves isNeedUnzip true.
     */
    private static void moveWWWFile(Context context, final String packageDir, String zipFileName) {
        if (!FileUtil.isFileDirExist(packageDir)) {
            FileUtil.createDir(packageDir);
        }
        String zipSdCardPath = packageDir + zipFileName;
        try {
            new AssetCopyer(context, packageDir).copy();
            ZipUtil.unZip(zipSdCardPath, packageDir);
            FileUtil.forceDelete(new File(zipSdCardPath));
            sendCopyFinish(context);
        } catch (Exception e) {
            e.printStackTrace();
            sendCopyError(context);
        }
    }

    /**
     * 通知init完成
     */
    private static void sendCopyFinish(Context context) {
        // The dialog is cleared so the next init builds a new one. isNeedUnzip is stored as false
        // here, and only here, which is what lets later inits skip the unpack.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
            waitDialog = null;
        }
        VersionSPUtil sp = new VersionSPUtil(context);
        sp.save("isNeedUnzip", false);
        if (mHandler != null) {
            mHandler.sendEmptyMessage(UpgradeWhat.HANDLER_WHAT_INIT_FINISH);
        }
    }

    /**
     * 发送init失败
     */
    private static void sendCopyError(Context context) {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
            waitDialog = null;
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessage(UpgradeWhat.HANDLER_WHAT_INIT_ERROR);
        }
    }

    /**
     * 获取软件版本号
     */
    public static String getVersion(Context context) {
        // Returns the installed package's versionName, or null if the lookup throws
        // NameNotFoundException.
        String version = null;
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

}
