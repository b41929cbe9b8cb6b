/*
 * Acts on a version check reply. dealCheckResult parses it and offers either an optional or a
 * forced app update dialog, and otherwise moves on to the resource packages. Those are either
 * announced in a dialog or downloaded silently through UpgradeResoureUtil. Outcomes go to the
 * handler passed to dealCheckResult, which is kept in a static field that the silent path clears.
 * Both dialogs are static, so a call made while one is showing does nothing.
 */
package com.melmebex.upgrade;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melmebex.utils.CustomDialog;

import java.util.ArrayList;

public class CheckUpgradeUitl {

    private static CustomDialog dialog;
    private static CustomDialog wwwDialog;

    private static Handler mHandler;

    public static void dealCheckResult(final Context context, String data, Handler handler) {
        mHandler = handler;
        CheckResult result = null;
        try {
            // Parse errors are swallowed; result stays null and the caller just gets
            // UPGRADE_FINISH, the same as a reply with nothing to act on.
            result = new Gson().fromJson(data, CheckResult.class);
        } catch (Exception e) {
        }
        if (result == null) {
            // 版本服务器返回结果错误
            handleUpgradeFinish();
        } else {
            // A missing appInfo, or an upgradeType other than 2 or 3 (including APK_IS_NEWEST),
            // falls through to the resource check.
            if (result.appInfo != null && result.appInfo.upgradeType == CheckResult.APK_IS_REMIND) {
                // 主程序更新提醒
                showUpgradeDialog(context, result);
            } else if (result.appInfo != null && result.appInfo.upgradeType == CheckResult.APK_IS_STRONG) {
                // 主程序更新强制
                showStrongUpgradeDialog(context, result);
            } else {
                // 资源文件更新
                checkResouceInfo(context, result);
            }
        }
    }

    /**
     * 展示主程序更新提醒
     */
    private static void showUpgradeDialog(final Context context, final CheckResult result) {
        // If the dialog is still on screen the call is ignored; otherwise a new one that cannot be
        // cancelled is built.
        if (dialog == null || !dialog.isShowing()) {
            dialog = null;
            dialog = new CustomDialog(context);
            dialog.setTitle("更新提示");
            dialog.setMessage(result.appInfo.upgradeMsg);
            dialog.setCancel(false);
            dialog.addButton(new String[]{"立即更新", "暂不更新"},
                    new CustomDialog.DialogButtonClickListener() {
                        @Override
                        public void buttonClick(int which) {
                            // Button 0 opens the download link, and button 1 skips the app update
                            // and continues with the resources. Either way the reference is
                            // cleared so the next call builds a fresh dialog.
                            switch (which) {
                                case 0:
                                    // 立即更新
                                    goDownloadApk(context, result.appInfo.upgradeUrl);
                                    break;
                                case 1:
                                    // 暂不升级
                                    checkResouceInfo(context, result);
                                    break;
                                default:
                                    break;
                            }
                            dialog = null;
                        }
                    });
            dialog.show();
        }
    }

    /**
     * 展示主程序更新强制
     */
    private static void showStrongUpgradeDialog(final Context context, final CheckResult result) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = null;
            dialog = new CustomDialog(context);
            dialog.setTitle("更新提示");
            dialog.setMessage(result.appInfo.upgradeMsg);
            dialog.setCancel(false);
            // The dialog has a single button and cannot be cancelled, so this path never reaches
            // the resource check and sends no handler message.
            dialog.addButton(new String[]{"立即更新"},
                    new CustomDialog.DialogButtonClickListener() {
                        @Override
                        public void buttonClick(int which) {
                            switch (which) {
                                case 0:
                                    // 立即更新
                                    goDownloadApk(context, result.appInfo.upgradeUrl);
                                    dialog = null;
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
            dialog.show();
        }
    }

    /**
     * 启动浏览器下载安装apk
     */
    private static void goDownloadApk(Context context, String downUrl) {
        // Hands the URL to whatever app handles ACTION_VIEW; if there is none, a toast asks the
        // user to install the latest version.
        try {
            Uri uri = Uri.parse(downUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "请下载安装最新版本", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 更新资源文件
     */
    private static void checkResouceInfo(Context context, CheckResult result) {
        if (result.minorResourceList == null) {
            // 资源更新信息为空，认为没有资源更新
            handleUpgradeFinish();
        } else if (result.minorResourceList.size() == 0) {
            // 资源更新列表为空，认为没有资源更新
            handleUpgradeFinish();
        } else {
            boolean isRemind = false;
            StringBuffer buffer = null;
            ArrayList<CheckResult.ResourceInfo> infos = result.minorResourceList;
            // One reminder entry is enough to show the dialog for the whole list. Example:
            // upgradeTypes [2,1,2] with messages a, b and c give the prompt "a\nc", while [2,2,1]
            // give "a\nb\n", because only the last index skips the newline.
            for (int i = 0; i < infos.size(); i++) {
                CheckResult.ResourceInfo info = infos.get(i);
                if(i<infos.size()-1&&info.upgradeType==CheckResult.WWW_IS_REMIND){
                    isRemind = true;
                    if (buffer == null) {
                        buffer = new StringBuffer();
                    }
                    buffer.append(info.upgradeMsg);
                    buffer.append("\n");
                }else if(info.upgradeType==CheckResult.WWW_IS_REMIND){
                    isRemind = true;
                    if (buffer == null) {
                        buffer = new StringBuffer();
                    }
                    buffer.append(info.upgradeMsg);
                }
            }
            // buffer is non-null whenever isRemind is true, since both are set in the same
            // branches.
            if (isRemind) {
                // 资源更新提醒
                showWWWUpgradeDialog(context, result, buffer.toString());
            } else {
                // 资源静默更新
                handleUpgradeAsync();
                upgradeWWW(context, result.minorResourceList, false);
            }
        }
    }

    /**
     * 资源更新提醒
     */
    public static void showWWWUpgradeDialog(final Context context, final CheckResult result, String prompt) {
        // Uses the same guard as the app dialogs. Its only button starts the download with a
        // progress dialog and clears the reference.
        if (wwwDialog == null || !wwwDialog.isShowing()) {
            wwwDialog = null;
            wwwDialog = new CustomDialog(context);
            wwwDialog.setTitle("版本更新");
            wwwDialog.setMessage(prompt);
            wwwDialog.setCancel(false);
            wwwDialog.addButton(new String[]{"立即更新"},
                    new CustomDialog.DialogButtonClickListener() {
                        @Override
                        public void buttonClick(int which) {
                            switch (which) {
                                case 0:
                                    // 立刻更新
                                    upgradeWWW(context, result.minorResourceList, true);
                                    wwwDialog = null;
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
            wwwDialog.show();
        }
    }

    /**
     * Passes the list itself, which UpgradeResoureUtil empties with remove(0) as it goes, so
     * result.minorResourceList is consumed by the upgrade.
     */
    private static void upgradeWWW(Context context, ArrayList<CheckResult.ResourceInfo> infos, boolean isRemind) {
        UpgradeResoureUtil upgradeResoureUtil = new UpgradeResoureUtil(context);
        upgradeResoureUtil.setHandler(mHandler);
        upgradeResoureUtil.setInfos(infos);
        upgradeResoureUtil.setRemind(isRemind);
        upgradeResoureUtil.upgrade();
    }

    /**
     * 发送更新完成消息
     */
    private static void handleUpgradeFinish() {
        // With no handler, or after the silent path has cleared it, the finish is not reported.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(UpgradeWhat.HANDLER_WHAT_UPGRADE_FINISH);
        }
    }

    /**
     * 发送资源后台更新消息
     */
    private static void handleUpgradeAsync() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(UpgradeWhat.HANDLER_WHAT_UPGRADE_ASYNC);
            mHandler = null;
        }
    }

}
