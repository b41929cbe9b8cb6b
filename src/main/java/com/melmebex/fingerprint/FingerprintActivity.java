/*
 * Shows a screen that verifies the user's fingerprint. It finishes with RESULT_OK on success, and
 * with RESULT_CANCELED on a system error or a back press. onCreate builds the prompt dialog and a
 * FingerprintHelper. Tapping the trigger view checks device support, resets the failure counter,
 * registers this activity as the callback and shows the dialog. Helper callbacks then drive the
 * outcome: errors end the activity, while mismatches are counted up to three before scanning
 * stops. cancelFingerprint runs before every close so the scan stops and the helper drops its
 * callback.
 */
package com.melmebex.fingerprint;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.solvodor.tjjzyy.R;

/**
 * 验证指纹
 */
public class FingerprintActivity extends Activity implements
		FingerprintHelper.SimpleAuthenticationCallback {
	/**
	 * 开启指纹请求值
	 */
	private static final int REQUST_CODE = 1;
	private KeyguardManager keyManager = null;
	private FingerprintHelper fingerprintHelper;
	private FingerprintDialog dialog;
	private String dialog_title = "指纹识别";
	public String dialog_msg = "通过Home键验证已有手机指纹";
	public String dialog_left_bt = "取消";
	public String dialog_right_bt = "验证登录密码";

	/**
	 * Counts consecutive mismatches in the current attempt. It is reset to zero when
	 * authentication starts and after the third mismatch.
	 */
	private int failCount = 0;// 识别失败次数
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE blocks screenshots and hides the window content in the recent-apps preview
		// while this screen is up.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_fingerprint);
		init();
		initFingerprint();
	}

	private void init() {
		
		findViewById(R.id.clicktofingerprint).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startAuthenticate();
					}
				});
		dialog = new FingerprintDialog(this);
		dialog.setTitleTxt(dialog_title);
		dialog.setMsgTxt(dialog_msg);
		dialog.setRightBtnTxt(dialog_right_bt);
		dialog.setLeftBtnTxt(dialog_left_bt);
		// Both buttons only stop scanning and close the dialog. Neither finishes the activity, so
		// the user stays here and can tap the trigger again.
		dialog.setBtnClickListener(new FingerprintDialog.FingerprintDialogListener() {
			
			@Override
			public void rightOnclick() {
				cancelFingerprint();
				
			}
			
			@Override
			public void leftOnclick() {
				cancelFingerprint();
				
			}
		});
	}

	/**
	 * 启动指纹验证
	 */
	private void startAuthenticate() {
		// When a support check fails, isFingerprint shows a toast with the reason and returns
		// false, so nothing starts.
		if(isFingerprint()){
			failCount=0;
			// The callback has to be set on every start because cancelFingerprint, through
			// stopAuthenticate, clears it.
			fingerprintHelper.setCallback(FingerprintActivity.this);
		    fingerprintHelper.authenticate(null);
		        dialog.show();
		}
		
	}
	private void cancelFingerprint(){
		if (fingerprintHelper!=null){
			fingerprintHelper.stopAuthenticate();
		}
		
		// Restores the original title that setTryAgin replaced with a retry prompt, so the next
		// show starts from the plain prompt.
		dialog.setTitleTxt(dialog_title);
		dialog.dismiss();
	}
	
	
	/**
	 * 初始化指纹验证
	 */
	private void initFingerprint() {
        try {
        	// The helper constructor throws when the fingerprint framework class is absent.
        	// fingerprintHelper then stays null, and isFingerprint reports the lack of support.
        	fingerprintHelper= new FingerprintHelper(FingerprintActivity.this);
            keyManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        }catch (NoClassDefFoundError | ClassNotFoundException e) {
            showDialog("该手机系统不支持指纹识别");
        }

	}

	/**
	 * 判断硬件和权限
	 * 
	 * @return 是否可以进行指纹验证
	 */
	private boolean isFingerprint() {
		if (fingerprintHelper == null) {
			showDialog("该手机系统不支持指纹识别");
			return false;
		}
		// Each unavailable reason maps to a toast. FINGERPRINT_AVAILABLE and any unlisted code
		// fall through to success.
		int isSP = fingerprintHelper.isFingerprintSupport(this);
		switch (isSP) {
		case FingerprintHelper.FINGERPRINT_UNAVAILABLE_PERMISSION:
			 showDialog("没有指纹识别的权限");
			break;
		case FingerprintHelper.FINGERPRINT_UNAVAILABLE_HW:
			showDialog("手机硬件不支持");
			break;
			
		case FingerprintHelper.FINGERPRINT_UNAVAILABLE_SYSTEM:
			showDialog("手机系统不支持");
			break;
			
		case FingerprintHelper.FINGERPRINT_UNAVAILABLE_NOTKEYGUARDSECURE:
			 showDialog("手机没有设置密码");
			
			break;
		case FingerprintHelper.FINGERPRINT_UNAVAILABLE_NOFINGERPRINT:
			showDialog("手机没有录入指纹");
			break;
		case FingerprintHelper.FINGERPRINT_AVAILABLE:
		default:
			return true;
		}
		return false;
	}

	/**
	 * 设置锁屏保护密码
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showLockScreenPass() {
		// Opens the system screen that asks for the device PIN, pattern or password. The platform
		// returns null here when no secure lock is set. The outcome arrives in onActivityResult
		// under REQUST_CODE.
		Intent lockScreenIntent = keyManager.createConfirmDeviceCredentialIntent("finger", "开启锁屏密码");
		if (lockScreenIntent != null) {
			startActivityForResult(lockScreenIntent, REQUST_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A confirmed credential restarts fingerprint scanning instead of finishing the activity.
		if (requestCode == REQUST_CODE && resultCode == Activity.RESULT_OK) {
			startAuthenticate();
		}
	}

	/**
	 * 弹出信息
	 * 
	 * @param msg 提示内容
	 */
	private void showDialog(String msg) {
		Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
		showDialog("指纹识别成功");
		cancelFingerprint();
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onAuthenticationFail(int failCode, CharSequence failString) {

		// Codes at or above FINGERPRINT_FAIL_BASE are platform errors shifted by the helper, so
		// error 7 arrives as 107. They end the screen as cancelled.
		if (failCode >= FingerprintHelper.FINGERPRINT_FAIL_BASE) {
			cancelFingerprint();
			setResult(RESULT_CANCELED);
			finish();
		} else {
			// A mismatch arrives as -1. The first two mismatches show a shaking retry prompt. The
			// third opens the device credential screen and stops scanning.
			failCount++;
			if(failCount==3){
				if(failCode==-1){
					showLockScreenPass();
				}else{
					showDialog("指纹不匹配");
				}
				// Stopping here also clears the helper callback, so another try has to go through
				// startAuthenticate again.
				cancelFingerprint();
				failCount=0;
			}else{
				dialog.setTryAgin();
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击返回键取消验证并关闭页面
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelFingerprint();
			setResult(RESULT_CANCELED);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
