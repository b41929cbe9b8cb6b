/*
 * Encrypts or decrypts a file on disk for the web layer while showing a progress dialog. execute
 * keeps the callback open with a NO_RESULT keep-alive and checks storage permission. It then
 * either runs the operation at once or requests permission, after which onRequestPermissionResult
 * reruns the same operation from the saved params. Each operation copies the paths, callback and
 * dialog into final locals and hands them to a background thread, whose progress listener sends
 * percentage messages to uiHandler. uiHandler updates the dialog and, at 100 percent, sends the
 * final OK and dismisses the dialog; failures are reported from the worker thread itself.
 */
package com.zalnetix.FileEncryption;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.maning.mndialoglibrary.MProgressBarDialog;
import com.solvodor.FileEncry.CustomFileCipherUtil;
import com.solvodor.msg.ReponseCode;
import com.solvodor.msg.ReponseMsg;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件加解密
 *
 */
public class FileEncryptionPlugin extends CordovaPlugin {


    public static String TAG = "FileEncryptionPlugin";
    //动作（加密、解密）
    private static String ACTION_ENCRYPT = "encrypt";
    private static String ACTION_DECRYPT = "decrypt";

    //文件路径
    private String filePath = null;
    /**
     * Optional output path. It is null when params omit it, and it is passed to the cipher utility
     * as it is.
     */
    private String encryptfilePath = null;
    private String decryptfilePath = null;

    /**
     * First argument object of the latest execute call. onRequestPermissionResult rereads it, so a
     * newer call made before permission returns changes what the pending operation works on.
     */
    private JSONObject params;
    private CallbackContext callbackContext;

    //加密弹窗
    private MProgressBarDialog mProgressBarDialog;

    /**
     * Index 0 and index 1 are checked separately in execute, and holding either one is enough to
     * proceed.
     */
    protected static final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final int ERROR_PERMISSION_DENIED = 20;
    /**
     * Request codes that tell onRequestPermissionResult which operation to resume.
     */
    public static final int PERMISSION_ENCRYPT = 1;
    public static final int PERMISSION_DECRYPT = 2;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        this.callbackContext = callbackContext;
        // getJSONObject(0) throws for a missing or non-object first argument, which leaves execute
        // before the dialog or the keep-alive is created.
        this.params = args.getJSONObject(0);
        // A new dialog is built for each call and captured by that call's worker, so overlapping
        // operations drive separate dialogs.
        this.mProgressBarDialog = new MProgressBarDialog.Builder(this.cordova.getActivity())
                .setStyle(1)
                .build();

        // NO_RESULT with keepCallback tells the bridge the call stays open, so the final OK or
        // ERROR sent later from another thread still reaches the same callback.
        PluginResult res = new PluginResult(PluginResult.Status.NO_RESULT);
        res.setKeepCallback(true);
        this.callbackContext.sendPluginResult(res);

        // These are independent if statements. An unknown action does nothing beyond the
        // keep-alive and still returns true.
        if(action.equals(ACTION_ENCRYPT)){
            if(PermissionHelper.hasPermission(this,permissions[0]) || PermissionHelper.hasPermission(this,permissions[1])) {
                this.encrypt();
            } else {
                PermissionHelper.requestPermissions(this,PERMISSION_ENCRYPT,permissions);
            }
        }

        if(action.equals(ACTION_DECRYPT)){
            if(PermissionHelper.hasPermission(this,permissions[0]) || PermissionHelper.hasPermission(this,permissions[1])) {
                this.decrypt();
            } else {
                PermissionHelper.requestPermissions(this,PERMISSION_DECRYPT,permissions);
            }
        }

        return true;
    }

    /**
     * 加密
     */
    private void encrypt() {
        try {
            if(this.params.has("filePath")) {
                this.filePath = this.params.getString("filePath");
                File sdfile = new File(this.filePath);
                // A missing source ends the call with keepCallback false, which closes the
                // callback kept open in execute.
                if(!sdfile.exists()) {
                    PluginResult res = new PluginResult(PluginResult.Status.ERROR,ReponseMsg.reponseMsg(ReponseCode.ERROR_RETRIEVAL,"待加密文件不存在"));
                    res.setKeepCallback(false);
                    this.callbackContext.sendPluginResult(res);
                } else {
                    this.encryptfilePath = this.params.has("encryptfilePath") ? this.params.getString("encryptfilePath") : null;
                    // 每次调用的路径、回调和弹窗交给自己的线程，后一次调用不会改写
                    final String filePath = this.filePath, encryptfilePath = this.encryptfilePath;
                    final CallbackContext callbackContext = this.callbackContext;
                    final MProgressBarDialog mProgressBarDialog = this.mProgressBarDialog;
                    // Encryption runs on Cordova's thread pool so the file work stays off the
                    // calling thread.
                    cordova.getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            boolean isSuccess = CustomFileCipherUtil.encrypt(filePath,encryptfilePath,true,new CustomFileCipherUtil.CipherListener() {
                                @Override
                                public void onProgress(long current, long total) {
                                    Message msg = uiHandler.obtainMessage();
                                    // The percentage is truncated to an integer: 512 of 2048 bytes
                                    // gives 512*100/2048 = 25. Multiplying before dividing keeps
                                    // the precision, and the long product leaves room for large
                                    // files before the int cast.
                                    msg.arg1 = (int) (current * 100 / total);
                                    // A what of 0 marks encryption and 1 marks decryption;
                                    // uiHandler picks the progress label and the completion
                                    // message from it.
                                    msg.what = 0;
                                    // The callback and dialog travel inside the message, so the
                                    // handler answers the call that produced the progress, not
                                    // whatever the fields hold by then.
                                    msg.obj = new Object[]{callbackContext, mProgressBarDialog};
                                    uiHandler.sendMessage(msg);
                                }
                            });
                            // Success is not sent here. uiHandler sends it when a progress message
                            // reaches 100, so the final OK depends on the listener reporting
                            // current equal to total.
                            if(!isSuccess) {
                                PluginResult res = new PluginResult(PluginResult.Status.ERROR,ReponseMsg.reponseMsg(ReponseCode.ERROR_FAILURE,"加密失败"));
                                res.setKeepCallback(false);
                                callbackContext.sendPluginResult(res);
                                // Dismissal is posted to uiHandler because the dialog is a view
                                // and this code runs on a pool thread.
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressBarDialog.dismiss();
                                    }
                                });
                            }
                        }
                    });

                }
            } else {
                PluginResult res = new PluginResult(PluginResult.Status.ERROR,ReponseMsg.reponseMsg(ReponseCode.ERROR_JSON_IMPORT,"源文件不能为空"));
                res.setKeepCallback(false);
                this.callbackContext.sendPluginResult(res);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            PluginResult res = new PluginResult(PluginResult.Status.ERROR,ReponseMsg.reponseMsg(ReponseCode.ERROR_JSON_IMPORT,"输入数据错误"));
            res.setKeepCallback(false);
            this.callbackContext.sendPluginResult(res);
        }
    }

    /**
     * 解密
     */
    private void decrypt() {
        try {
            if(this.params.has("filePath")) {
                this.filePath = this.params.getString("filePath");
                File sdfile = new File(this.filePath);
                if(!sdfile.exists()) {
                    // The existence check passes when either the path itself or the path with
                    // CIPHER_TEXT_SUFFIX appended exists. filePath is handed to the utility
                    // unchanged in both cases.
                    File sdfileNT = new File(this.filePath + CustomFileCipherUtil.CIPHER_TEXT_SUFFIX);
                    if(!sdfileNT.exists()) {
                        // error() also finishes the kept-open callback, matching the explicit
                        // keepCallback false used in encrypt.
                        this.callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_RETRIEVAL,"待解密文件不存在"));
                        return;
                    }
                }
                this.decryptfilePath = this.params.has("decryptfilePath") ? this.params.getString("decryptfilePath") : null;
                final String filePath = this.filePath, decryptfilePath = this.decryptfilePath;
                final CallbackContext callbackContext = this.callbackContext;
                final MProgressBarDialog mProgressBarDialog = this.mProgressBarDialog;
                // Decryption runs on its own new thread instead of the pool. From here on the flow
                // matches encryption, with what set to 1.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isSuccess = CustomFileCipherUtil.decrypt(filePath, decryptfilePath, new CustomFileCipherUtil.CipherListener() {
                            @Override
                            public void onProgress(long current, long total) {
                                Message msg = uiHandler.obtainMessage();
                                msg.arg1 = (int) (current * 100 / total);
                                msg.what = 1;
                                msg.obj = new Object[]{callbackContext, mProgressBarDialog};
                                uiHandler.sendMessage(msg);
                            }
                        });
                        if(!isSuccess) {
                            PluginResult res = new PluginResult(PluginResult.Status.ERROR,ReponseMsg.reponseMsg(ReponseCode.ERROR_FAILURE,"加密失败"));
                            res.setKeepCallback(false);
                            callbackContext.sendPluginResult(res);
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressBarDialog.dismiss();
                                }
                            });
                        }
                    }
                }).start();
            } else {
                this.callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_JSON_IMPORT,"源文件不能为空"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_JSON_IMPORT,"输入数据错误"));
        }

    }

    /**
     * 回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     * @throws JSONException
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // A single denied permission fails the whole request. The error result is sent without
        // keepCallback, so it closes the call.
        for(int r:grantResults) {
            if(r == PackageManager.PERMISSION_DENIED) {
                this.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,ReponseMsg.reponseMsg(ReponseCode.ERROR_PERMISSION_DENIED,"权限未获取")));
                return;
            }
        }
        // When every permission is granted, the operation reruns from the stored params, which is
        // why params and callbackContext are fields rather than locals.
        switch(requestCode) {
            case PERMISSION_ENCRYPT:
                this.encrypt();
                break;
            case PERMISSION_DECRYPT:
                this.decrypt();
                break;
        }
    }

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // In the shown code, msg.obj is always a two-element array of callback then dialog, as
            // built by the two progress listeners.
            final CallbackContext callbackContext = (CallbackContext) ((Object[]) msg.obj)[0];
            final MProgressBarDialog mProgressBarDialog = (MProgressBarDialog) ((Object[]) msg.obj)[1];
            if (msg.what == 0) {
                // Values under 100 only update the dialog. Any value of 100 or more sends the OK
                // result and closes the call.
                if (msg.arg1 < 100) {
                    mProgressBarDialog.showProgress(msg.arg1, "加密进度为：" + msg.arg1 + "%", true);
                } else {
                    mProgressBarDialog.showProgress(100, "完成", true);
                    PluginResult res = new PluginResult(PluginResult.Status.OK,ReponseMsg.reponseMsg(ReponseCode.SUCCESS,"加密完成"));
                    res.setKeepCallback(false);
                    callbackContext.sendPluginResult(res);
                    // The dismissal is delayed by 500 ms so the finished state stays visible
                    // briefly before the dialog closes.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBarDialog.dismiss();
                        }
                    },500);
                }
            } else if (msg.what == 1) {
                // Decryption follows the same rule: below 100 updates the label, and 100 or more
                // completes the call.
                if (msg.arg1 < 100) {
                    mProgressBarDialog.showProgress(msg.arg1, "解密进度为：" + msg.arg1 + "%", true);
                } else {
                    mProgressBarDialog.showProgress(100, "完成", true);
                    PluginResult res = new PluginResult(PluginResult.Status.OK,ReponseMsg.reponseMsg(ReponseCode.SUCCESS,"解密完成"));
                    res.setKeepCallback(false);
                    mProgressBarDialog.showProgress(100, "完成", true);
                    callbackContext.sendPluginResult(res);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBarDialog.dismiss();
                        }
                    },500);
                }
            }
        }
    };
}
