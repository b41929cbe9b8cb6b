/*
 * Downloads and unpacks resource packages one at a time. upgrade takes the next entry from the
 * list and starts a ZipDownloader, whose progress and failure messages arrive at the internal
 * handler. At 100 percent, unZip extracts the archive, saves that entry's version and calls
 * upgrade again. The loop ends with UPGRADE_FINISH when the list runs out, or with UPGRADE_ERROR
 * on the first failed download or unzip; both go to the outside handler if one is set. setInfos
 * must be called before upgrade, and isRemind decides whether a progress dialog is shown.
 */
package com.melmebex.upgrade;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melmebex.common.AppConfig;
import com.melmebex.upgrade.utils.FileUtil;
import com.melmebex.upgrade.utils.VersionSPUtil;
import com.melmebex.upgrade.utils.ZipDownloader;
import com.melmebex.upgrade.utils.ZipUtil;
import com.melmebex.utils.WaitDialog;

import java.io.File;
import java.util.ArrayList;

public class UpgradeResoureUtil {

    private Context mContext;
    private Handler mHandler;

    private VersionSPUtil sp;
    private WaitDialog waitDialog;

    private String version;
    private ArrayList<CheckResult.ResourceInfo> infos;
    private boolean isRemind = false;
    private int zipIndex = 0;
    /**
     * Set to the list size in setInfos and not recomputed as entries are removed, so it stays the
     * denominator in "(zipIndex/totalSize)"; for example, three packages show 1/3, 2/3 and 3/3.
     */
    private int totalSize = 1;

    public UpgradeResoureUtil(Context context) {
        this.mContext = context;
        sp = new VersionSPUtil(mContext);
        version = sp.getString("wwwVersion", AppConfig.DEFAULT_WWW_VERSION);
    }

    public void setInfos(ArrayList<CheckResult.ResourceInfo> infos) {
        this.infos = infos;
        this.totalSize = infos.size();
    }

    public void setRemind(boolean remind) {
        isRemind = remind;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void upgrade() {
        String zipUrl = getZipUrl();
        if (zipUrl == null) {
            //下载完成
            if (waitDialog != null) {
                waitDialog.dismiss();
                waitDialog = null;
            }
            if (mHandler != null) {
                mHandler.sendEmptyMessage(UpgradeWhat.HANDLER_WHAT_UPGRADE_FINISH);
            }
        } else {
            // Incremented before the download so the first package shows as 1 rather than 0.
            zipIndex++;
            // 下载资源文件
            startDownload(zipUrl);
        }
    }

    private String getZipUrl() {
        String url = null;
        if (infos != null && infos.size() != 0) {
            // Takes the head of the list, and its version is held in version until its unzip
            // succeeds. A null entry returns null, which upgrade treats as the end of the list.
            CheckResult.ResourceInfo info = infos.remove(0);
            if (info != null) {
                version = info.upgradeVersion;
                url = info.upgradeUrl;
            }
        }
        return url;
    }


    private void startDownload(String link) {
        if (isRemind && waitDialog == null) {
            waitDialog = WaitDialog.show(mContext, "资源包（" + zipIndex + "/" + totalSize + "）下载0%", false, null);
            waitDialog.show();
        } else if (isRemind && waitDialog != null && waitDialog.isShowing()) {
            waitDialog.setMessage("资源包（" + zipIndex + "/" + totalSize + "）下载0%");
        }
        String basePath = FileUtil.getAppCachePath();
        ZipDownloader zipDownloader = new ZipDownloader(basePath, link, handler);
        zipDownloader.start();
    }

    /**
     * Built in a field initializer, so it is bound to the looper of the thread constructing the
     * object. what 1000 carries the percent in arg1; what 1001 is a failure whose data bundle is
     * forwarded.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1000: // 下载中
                    int i = msg.arg1;
                    if (isRemind && waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.setMessage("资源包（" + zipIndex + "/" + totalSize + "）下载" + i + "%");
                    }
                    // Unpacking starts once arg1 reaches 100; below that, only the dialog text
                    // changes.
                    if (i >= 100) {
                        if (isRemind && waitDialog != null && waitDialog.isShowing()) {
                            waitDialog.setMessage("开始解压");
                        }
                        unZip(msg);
                    }
                    break;
                case 1001: // 下载失败
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                        waitDialog = null;
                    }
                    if (mHandler != null) {
                        Message message = Message.obtain();
                        message.what = UpgradeWhat.HANDLER_WHAT_UPGRADE_ERROR;
                        message.setData(msg.getData());
                        mHandler.sendMessage(message);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private void unZip(Message msg) {
        Bundle bundle = msg.getData();
        String dir = bundle.getString("dir");
        String url = bundle.getString("url");
        // Example: dir "/cache/" and a url ending in "/pkg/www_3.zip" give the path
        // "/cache/www_3.zip", which is unpacked into "/cache/" and then deleted.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        String path = dir + fileName;
        try {
            ZipUtil.unZip(path, dir);
            FileUtil.forceDelete(new File(path));
        } catch (Exception e) {
            e.printStackTrace();
            // 解压失败按下载失败处理，不存储版本号
            handler.sendEmptyMessage(1001);
            return;
        }
        // 存储本地项目版本号
        sp.save("wwwVersion", version);
        upgrade();
    }

}
