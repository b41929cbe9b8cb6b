/*
 * Exposes device-admin operations to the web layer. initialize builds one admin ComponentName and
 * a DeviceControlManager for the host activity, and execute maps each action string onto a manager
 * call. Activation is the only path that answers asynchronously: when admin rights are not yet
 * active, execute opens the system add-admin screen, and onActivityResult later reports the
 * outcome through the callback saved by the most recent execute call. The other actions call the
 * manager directly and send no result through the callback.
 */
package com.zalnetix.DeviceControl;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;

import com.solvodor.deviceControl.DeviceControlManager;
import com.solvodor.deviceControl.NTDeviceAdminReceiver;
import com.solvodor.msg.ReponseCode;
import com.solvodor.msg.ReponseMsg;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备管理
 *
 */
public class DeviceControlPlugin extends CordovaPlugin {


    public static String TAG = "DeviceControlPlugin";
    //动作（重启、清除数据再重启、锁屏、重置密码、设备重启、设备关机、设备恢复出厂设置、激活设备管理器、取消激活设备管理器）
    private static String ACTION_RESTART = "restart";
    private static String ACTION_WIPE = "restartWipe";
    private static String ACTION_DEVICERESTART = "deviceRestart";
    private static String ACTION_DEVICESHUTDOWN = "deviceShutdown";
    private static String ACTION_DEVICERESTORE = "deviceRestore";
    private static String ACTION_DEVICEACTIVE = "active";
    private static String ACTION_LOCKSCREEN = "lockScreen";
    private static String ACTION_RESETPASSWORD = "resetPassword";

    private static final int REQUEST_CODE_ACTIVE_COMPONENT = 1001;

    /**
     * Identifies the admin receiver. The same instance goes to the manager and to the activation
     * intent, so both refer to one admin component.
     */
    private ComponentName componentName = null;
    private DeviceControlManager deviceControlManager;

    private JSONObject params;
    /**
     * Callback of the latest execute call. onActivityResult answers through it, so a later call
     * made before the activation screen returns receives that answer.
     */
    private CallbackContext callbackContext;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        this.componentName = new ComponentName(cordova.getActivity(), NTDeviceAdminReceiver.class);
        this.deviceControlManager = new DeviceControlManager(cordova.getActivity(), this.componentName);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;

        // These are independent if statements. The action names are distinct, so at most one
        // matches, and an unknown action does nothing but still returns true.
        if(action.equals(ACTION_RESTART)){
            this.deviceControlManager.restart();
        }

        if(action.equals(ACTION_WIPE)){
            this.deviceControlManager.restartWipe();
        }

        if(action.equals(ACTION_DEVICERESTART)){
            this.deviceControlManager.deviceRestart();
        }

        if(action.equals(ACTION_DEVICESHUTDOWN)){
            this.deviceControlManager.deviceShutdown();
        }

        if(action.equals(ACTION_DEVICERESTORE)){
            this.deviceControlManager.deviceRestore();
        }

        // This action toggles. If admin rights are already held, it revokes them immediately and
        // sends no result; otherwise it asks the user to grant them.
        if(action.equals(ACTION_DEVICEACTIVE)){
            if(this.deviceControlManager.isAdminActive()) {
                this.deviceControlManager.deviceCancelActive();
            } else {
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, this.componentName);
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "(激活窗口中的描述信息)");
                // Passing this plugin as the receiver makes Cordova deliver the outcome to
                // onActivityResult with request code 1001.
                this.cordova.startActivityForResult(this, intent,REQUEST_CODE_ACTIVE_COMPONENT);
            }
        }

        if(action.equals(ACTION_LOCKSCREEN)){
            this.deviceControlManager.lockScreen();
        }

        if(action.equals(ACTION_RESETPASSWORD)){
            // Only index 0 is read, and a JSON null skips the reset without a result. On an empty
            // array, args.get throws a JSONException that propagates out of execute.
            if(args.get(0) != JSONObject.NULL) {
                this.deviceControlManager.resetPassword(args.getString(0));
            }
        }

        return true;
    }

    /**
     * 回调函数
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Only the activation request code is handled. Any result other than RESULT_CANCELED,
        // including custom codes, is reported as success.
        switch (requestCode) {
            case REQUEST_CODE_ACTIVE_COMPONENT:
                if(resultCode == Activity.RESULT_CANCELED) {
                    this.callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_CANCEL,"取消操作"));
                } else {
                    this.callbackContext.success(ReponseMsg.reponseMsg(ReponseCode.SUCCESS, "激活成功"));
                }
                break;
        }
    }

}
