/*
 * Gates entry to CheckVersionActivity behind a fingerprint check driven by FingerprintHelper, with
 * this activity as its callback. Tapping the fingerprint image runs setSupportCallback; only when
 * that reports support does startAuthenticate reset the failure count, start scanning and show the
 * dialog built in onCreate. Success opens CheckVersionActivity and finishes. Ordinary failures are
 * counted, and the third either opens the system lock-screen credential prompt, whose positive
 * result restarts scanning, or shows a mismatch toast. The hand-login text switches to the
 * gesture-password screen instead, and cancelFingerprint is the shared path that stops scanning
 * and dismisses the dialog.
 */
package com.solvodor.gestureSecurity.activity;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvodor.cordova.CheckVersionActivity;
import com.solvodor.gestureSecurity.util.AlertUtil;
import com.solvodor.tjjzyy.R;
import com.melmebex.fingerprint.FingerprintDialog;
import com.melmebex.fingerprint.FingerprintHelper;

public class VerifyFingerActivity extends AppCompatActivity implements View.OnClickListener,
        FingerprintHelper.SimpleAuthenticationCallback {

    private TextView tv_hand_login;
    private ImageView iv_finger_icon;

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesturesecurity_activity_verify_finger);

        iv_finger_icon = (ImageView) findViewById(R.id.iv_finger_icon);
        tv_hand_login = (TextView) findViewById(R.id.tv_hand_login);

        // onCreate already runs on the UI thread, so this runs at once. The dialog text fields it
        // reads are set by field initializers, which run before onCreate.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 获取指纹识别Dialog
                dialog = new FingerprintDialog(VerifyFingerActivity.this);
                dialog.setTitleTxt(dialog_title);
                dialog.setMsgTxt(dialog_msg);
                dialog.setRightBtnTxt(dialog_right_bt);
                dialog.setLeftBtnTxt(dialog_left_bt);
                // Both buttons only stop scanning and close the dialog; neither leaves this
                // activity.
                dialog.setBtnClickListener(new FingerprintDialog.FingerprintDialogListener() {

                    @Override
                    public void leftOnclick() {
                        // 取消
                        cancelFingerprint();
                    }

                    @Override
                    public void rightOnclick() {
                        // 验证登陆密码
                        cancelFingerprint();
                    }
                });
            }
        });

        /******** 切换到手势密码 **********/
        tv_hand_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 切换到设置页面
                Intent intent = new Intent(getApplicationContext(), ClosePatternPswActivity.class);
                // Passes LOGIN_GESTURE_SECURITY under the gestureFlg key. finish then removes this
                // activity from the back stack.
                intent.putExtra("gestureFlg", ClosePatternPswActivity.LOGIN_GESTURE_SECURITY);
                startActivity(intent);
                finish();
            }
        });


        imageView = (ImageView) findViewById(R.id.iv_verify_finger);
        imageView.setOnClickListener(this);

        tv_mian_login = (TextView) findViewById(R.id.tv_mian_login);
        tv_mian_login.setOnClickListener(this);
    }

    /**
     * 检测设备指纹识别的支持情况
     */
    private boolean setSupportCallback() {
        // Returns true only for FINGERPRINT_AVAILABLE; every other outcome returns false, most of
        // them after a toast. A missing fingerprint class is caught here, so such a device reaches
        // the null check below instead of crashing.
        try {
            helper = new FingerprintHelper(this);
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
            AlertUtil.t(this, "设备不支持指纹功能");
        }
        if (helper == null) {
            AlertUtil.t(this, "设备不支持指纹功能");
        } else {
            switch (helper.isFingerprintSupport(this)) {
                case FingerprintHelper.FINGERPRINT_AVAILABLE:
                    // 设备存在指纹功能
                    return true;
                case FingerprintHelper.FINGERPRINT_UNAVAILABLE_SYSTEM:
                    // 手机系统不支持
                    AlertUtil.t(this, "手机系统不支持");
                    return false;
                case FingerprintHelper.FINGERPRINT_UNAVAILABLE_PERMISSION:
                    // 没有指纹识别的权限
                    AlertUtil.t(this, "没有指纹识别的权限");
                    return false;
                case FingerprintHelper.FINGERPRINT_UNAVAILABLE_HW:
                    // 手机硬件不支持
                    AlertUtil.t(this, "手机硬件不支持");
                    return false;
                // This case and NOFINGERPRINT break out to the no-password toast below. As a
                // result, a device without enrolled prints shows that toast after its own.
                case FingerprintHelper.FINGERPRINT_UNAVAILABLE_NOTKEYGUARDSECURE:
                    break;
                case FingerprintHelper.FINGERPRINT_UNAVAILABLE_NOFINGERPRINT:
                    // 手机没有录入指纹
                    AlertUtil.t(this, "手机没有录入指纹");
                    break;
                default:
                    return false;
            }
            // 手机没有设置密码
            AlertUtil.t(this, "手机没有设置密码");
        }
        return false;
    }

    /**
     * Kept across calls so that cancelFingerprint can stop the scan that startAuthenticate
     * started.
     */
    private FingerprintHelper helper = null;
    private KeyguardManager keyManager = null;
    // 指纹识别Dialog
    private FingerprintDialog dialog;
    private String dialog_title = "指纹识别";
    public String dialog_msg = "通过Home键验证已有手机指纹";
    public String dialog_left_bt = "取消";
    public String dialog_right_bt = "验证登录密码";
    /**
     * Counts ordinary failures in the current scan. It is reset by startAuthenticate and after the
     * third failure.
     */
    private int failCount = 0;

    /**
     * 开始认证
     */
    private void startAuthenticate() {

        if (setSupportCallback()) {
            failCount = 0;

            helper.setCallback(this);
            // The callback is set before authenticate so that results from this scan reach this
            // activity.
            helper.authenticate(null);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        }
    }

    /**
     * 取消指纹识别
     */
    private void cancelFingerprint() {
        if (helper != null) {
            helper.stopAuthenticate();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Restores the title to dialog_title before dismissing, so a later show starts
                // with that title.
                dialog.setTitleTxt(dialog_title);
                dialog.dismiss();
            }
        });
    }

    /**
     * Request code that onActivityResult matches to recognise the lock-screen credential result.
     */
    private static final int LOCK_SCREEN_CODE = 1001;

    /**
     * 弹出锁屏密码验证
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showLockScreenPass() {
        // KeyguardManager is fetched lazily on first use. createConfirmDeviceCredentialIntent
        // returns null when no secure lock screen is set, and then nothing is started.
        if (keyManager == null) {
            keyManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        }
        Intent intent = keyManager.createConfirmDeviceCredentialIntent("finger", "开启锁屏密码");
        if (null != intent) {
            startActivityForResult(intent, LOCK_SCREEN_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed credential restarts fingerprint scanning, and startAuthenticate resets
        // failCount to zero.
        if (requestCode == LOCK_SCREEN_CODE && RESULT_OK == resultCode) {
            startAuthenticate();
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        AlertUtil.t(this, "指纹识别成功");

        // Scanning is stopped before leaving. finish keeps this verification screen off the back
        // stack.
        cancelFingerprint();
        Intent intent = new Intent(this, CheckVersionActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onAuthenticationFail(int failCode, CharSequence failString) {
        // Codes at or above FINGERPRINT_FAIL_BASE are treated as too many attempts: scanning stops
        // and failCount is left unchanged.
        if (failCode >= FingerprintHelper.FINGERPRINT_FAIL_BASE) {
            AlertUtil.t(this, "尝试次数太多，请稍后再试！");
            cancelFingerprint();
        } else {
            failCount++;
            // On the third ordinary failure, a mismatch (code -1) opens the lock-screen credential
            // prompt and any other code shows a mismatch toast. Either way scanning stops and the
            // count resets. Failures 1 and 2 only ask the user to try again.
            if (failCount == 3) {
                if (failCode == -1) {// 指纹识别不匹配
                    showLockScreenPass();
                } else {
                    AlertUtil.t(this, "指纹不匹配");
                }
                cancelFingerprint();
                failCount = 0;
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setTryAgin(); // 提示重新识别
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The fingerprint image starts a scan while isClick is false; the other text only shows a
        // toast.
        switch (view.getId()) {
            case R.id.iv_verify_finger:
                if (!isClick) {
                    startAuthenticate();
                }
                break;
            case R.id.tv_mian_login: {
                AlertUtil.t(this, "到自己登录页面重新登陆,处理逻辑");
            }
            break;
            default:
                break;
        }
    }

    private boolean isClick;
    private TextView tv_mian_login;

}
