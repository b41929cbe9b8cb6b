/*
 * Wraps device-level actions behind one object built from a Context and an optional device-admin
 * ComponentName. Reboot and power-off run a shell command through su. Factory reset, password
 * reset, screen lock and admin removal go through DevicePolicyManager, and each is gated by
 * isAdminActive. App restart relaunches the launch intent and kills the current process. The
 * wiping variant first clears app data, then hands the outcome to a Handler that relaunches or
 * shows a failure toast one second later. Failures are reported to the user with toasts or status
 * dialogs rather than thrown.
 */
package com.solvodor.deviceControl;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.maning.mndialoglibrary.MProgressDialog;
import com.maning.mndialoglibrary.MStatusDialog;
import com.maning.mndialoglibrary.MToast;
import com.solvodor.cordova.SolvodorApplication;
import com.solvodor.tjjzyy.R;
import com.solvodor.util.UtilApp;

public class DeviceControlManager {

    private Context mContext;

    private DevicePolicyManager devicePolicyManager = null;

    /**
     * Device-admin receiver that the admin operations act on. It may be null, in which case
     * isAdminActive returns false and each admin method only shows the not-activated toast.
     */
    private ComponentName componentName = null;

    public DeviceControlManager(Context context, ComponentName componentName) {
        this.mContext = context;
        this.devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        this.componentName = componentName;
    }

    /**
     * Starts the app's launch activity from the application context, then kills this process
     * immediately. CLEAR_TOP drops any activities above an existing instance of that activity in
     * the task.
     */
    public void restart() {
        Intent intent = SolvodorApplication.getInstance().getPackageManager()
                .getLaunchIntentForPackage(SolvodorApplication.getInstance().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        SolvodorApplication.getInstance().startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Message codes shared by restartWipe and the handler's switch. They must stay distinct
     * compile-time constants so they can serve as case labels.
     */
    private final int restartWipe_success = 0;
    private final int restartWipe_failure = 1;

    /**
     * Clears app data synchronously on the calling thread while a progress dialog shows. It then
     * posts the result code to the handler with a 1000 ms delay, so the relaunch or error toast
     * happens only when that message is handled.
     */
    public void restartWipe() {

        final Message msg = new Message();
        MProgressDialog.showProgress(mContext);
        try {
            DataCleanManager.cleanApplicationData(mContext);
            msg.what = restartWipe_success;
        } catch (Exception e) {
            e.printStackTrace();
            msg.what = restartWipe_failure;
        }
        // Any exception from the cleanup becomes restartWipe_failure, so the process is killed
        // only after a cleanup that returned without throwing.
        handler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * constructs this manager and handles messages there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case restartWipe_success:
                    MProgressDialog.dismissProgress();
                    Intent intent = SolvodorApplication.getInstance().getPackageManager()
                            .getLaunchIntentForPackage(SolvodorApplication.getInstance().getPackageName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    SolvodorApplication.getInstance().startActivity(intent);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    break;
                case restartWipe_failure:
                    MProgressDialog.dismissProgress();
                    MToast.makeTextShort(mContext, "数据清除失败");
                    break;
            }
        }
    };

    /**
     * 重启设备
     */
    public void deviceRestart() {
        // Root is checked first. A device that reports no root gets the same not-rooted dialog as
        // a failed su call.
        if (UtilApp.getRootAhth()) {
            try {
                String command = "reboot ";
                // waitFor below blocks the calling thread until su exits.
                Process proc = Runtime.getRuntime().exec(new String[]{"su", "-c", command});
                // su exits non-zero when root is denied, which is shown below as for an unrooted device.
                if (proc.waitFor() != 0) {
                    throw new IllegalStateException("su exit " + proc.exitValue());
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                new MStatusDialog(mContext).show("该设备未ROOT", mContext.getResources().getDrawable(R.drawable.dialog_ok));
            }

        } else {
            new MStatusDialog(mContext).show("该设备未ROOT", mContext.getResources().getDrawable(R.drawable.dialog_ok));
        }
    }

    /**
     * 关闭设备
     */
    public void deviceShutdown() {
        if (UtilApp.getRootAhth()) {
            try {
                // The -p option makes reboot power the device off instead of restarting it.
                // Everything else matches deviceRestart.
                String command = "reboot -p";
                Process proc = Runtime.getRuntime().exec(new String[]{"su", "-c", command});
                // su exits non-zero when root is denied, which is shown below as for an unrooted device.
                if (proc.waitFor() != 0) {
                    throw new IllegalStateException("su exit " + proc.exitValue());
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                new MStatusDialog(mContext).show("该设备未ROOT", mContext.getResources().getDrawable(R.drawable.dialog_ok));
            }

        } else {
            new MStatusDialog(mContext).show("该设备未ROOT", mContext.getResources().getDrawable(R.drawable.dialog_ok));
        }
    }

    /**
     * 恢复出厂设置
     */
    public void deviceRestore() {
        if (isAdminActive()) {

            // The buttons get null listeners here and are rewired in onShow. getButton only
            // returns them once the dialog is showing, and click listeners set on the button
            // itself do not auto-dismiss the dialog.
            final AlertDialog mDialog = new AlertDialog.Builder(mContext)
                    .setTitle("初始化设备")
                    .setMessage("恢复出厂设置，设备会清除所有数据，请谨慎操作！")
                    .setPositiveButton("确定", null)
                    .setNegativeButton("取消", null)
                    .create();

            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {

                    Button positionButton = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button negativeButton = mDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                    positionButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Flags of 0 request a plain factory reset with no extra wipe options.
                            // This relies on the active admin holding the wipe-data policy.
                            devicePolicyManager.wipeData(0);
                        }
                    });

                    negativeButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                        }
                    });

                }
            });

            mDialog.show();

        } else {
            MToast.makeTextShort(mContext, "设备管理器未激活");
        }
    }

    /**
     * 重置密码
     */
    public void resetPassword(String password) {
        if (isAdminActive()) {
            devicePolicyManager.resetPassword(password, 0);
        } else {
            MToast.makeTextShort(mContext, "设备管理器未激活");
        }
    }

    /**
     * 锁屏
     */
    public void lockScreen() {
        if (isAdminActive()) {
            devicePolicyManager.lockNow();
        } else {
            MToast.makeTextShort(mContext, "设备管理器未激活");
        }
    }

    /**
     * 注销设备管理器
     */
    public void deviceCancelActive() {
        if (isAdminActive()) {
            if (componentName != null) {
                // Deactivates this component as device admin. Every admin method in this class
                // depends on it being active.
                devicePolicyManager.removeActiveAdmin(componentName);
            }
        } else {
            MToast.makeTextShort(mContext, "设备管理器未激活");
        }
    }

    /**
     * 判断设备管理器是否激活
     */
    public boolean isAdminActive() {
        // A missing component counts as inactive rather than being passed to DevicePolicyManager.
        if (componentName == null) {
            return false;
        }
        return devicePolicyManager.isAdminActive(componentName);
    }

}
