/*
 * Cordova plugin that runs fingerprint checks through FingerprintHelper and shows a
 * FingerprintDialog while the sensor listens. execute stores the caller's CallbackContext, builds
 * the dialog on the UI thread, and for "unlock" runs the support check and then startAuthenticate.
 * The helper reports back through onAuthenticationSucceeded and onAuthenticationFail. Those
 * callbacks settle the JavaScript call and tear the session down via cancelFingerprint. After
 * repeated misses the device-credential screen may be opened, and a confirmed result there
 * restarts authentication through onActivityResult.
 */
package com.zalnetix.fingerprint;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import com.solvodor.msg.ReponseCode;
import com.solvodor.msg.ReponseMsg;
import com.melmebex.fingerprint.FingerprintDialog;
import com.melmebex.fingerprint.FingerprintHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("Since15")
public class FingerprintPlugin extends CordovaPlugin implements FingerprintHelper.SimpleAuthenticationCallback {

	/**
	 * Only one CallbackContext is held, so a newer execute call replaces it and every later
	 * success or error goes to the newest caller.
	 */
	private CallbackContext callbackContext;
	private String ACTION_GETSUPPORT  = "getSupport";
	private String ACTION_UNLOCK      = "unlock";
	private String ACTION_BIND        = "bind";
	private FingerprintDialog dialog;
	private FingerprintHelper helper = null;
	private static final int LOCK_SCREEN_CODE = 1001;
	private KeyguardManager keyManager = null;
	/**
	 * Dialog texts are applied when the dialog is built, and the title is applied again on every
	 * cancel.
	 */
	private String dialog_title = "指纹识别";
	public String dialog_msg = "通过Home键验证已有手机指纹";
	public String dialog_left_bt = "取消";
	public String dialog_right_bt = "验证登录密码";

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext cb) throws JSONException {
		callbackContext = cb;
		// The dialog is created asynchronously on the UI thread, while the action below runs on
		// the calling thread straight away.
		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = new FingerprintDialog(cordova.getActivity());
				dialog.setTitleTxt(dialog_title);
				dialog.setMsgTxt(dialog_msg);
				dialog.setRightBtnTxt(dialog_right_bt);
				dialog.setLeftBtnTxt(dialog_left_bt);

				dialog.setBtnClickListener(new FingerprintDialog.FingerprintDialogListener() {
					@Override
					public void leftOnclick() {
						cancelFingerprint();
						callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_CANCEL, "取消操作"));
					}

					@Override
					public void rightOnclick() {
						cancelFingerprint();
						callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_CANCEL, dialog_right_bt));
					}
				});
			}
		});

		// For "getSupport", success is sent only when setSupportCallback returns true; otherwise
		// that method has already sent the error.
		if (action.equals(ACTION_GETSUPPORT)) {
			if (setSupportCallback())
				callbackContext.success(ReponseMsg.reponseMsg(ReponseCode.SUCCESS, "该设备支持指纹功能"));
		} else if (action.equals(ACTION_UNLOCK)) {
			if (setSupportCallback()) {
				keyManager = (KeyguardManager) cordova.getActivity().getSystemService(Context.KEYGUARD_SERVICE);
				startAuthenticate();
			}
		} else if (action.equals(ACTION_BIND)){

		}
		// Returns true for every action string, including unknown ones, which then get no callback
		// at all.
		return true;
	}

	/**
	 * Returns true only for FINGERPRINT_AVAILABLE. Every other listed status sends a matching
	 * error code and message, then returns false. A status not listed in the switch returns false
	 * without any callback.
	 */
	private boolean setSupportCallback() {
		try {
			helper = new FingerprintHelper(cordova.getActivity());
		} catch (NoClassDefFoundError | ClassNotFoundException e) {
			callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_NOSUPPORT, "设备不支持指纹功能"));
		}
		// helper is a field, so it is shared with startAuthenticate and cancelFingerprint, which
		// rely on it being set here.
		if (helper != null) {
			int res = helper.isFingerprintSupport(cordova.getActivity());
			switch (res) {
				case FingerprintHelper.FINGERPRINT_AVAILABLE:
					return true;
				case FingerprintHelper.FINGERPRINT_UNAVAILABLE_PERMISSION:
					callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_PERMISSION_DENIED, "没有指纹识别的权限"));
					break;
				case FingerprintHelper.FINGERPRINT_UNAVAILABLE_SYSTEM:
					callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_SYSTEM_NOSUPPORT, "手机系统不支持"));
					break;
				case FingerprintHelper.FINGERPRINT_UNAVAILABLE_HW:
					callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_HARDWARE_NOSUPPORT, "手机硬件不支持"));
					break;
				case FingerprintHelper.FINGERPRINT_UNAVAILABLE_NOTKEYGUARDSECURE:
					callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_NOCONFIGURE, "手机没有设置密码"));
					break;
				case FingerprintHelper.FINGERPRINT_UNAVAILABLE_NOFINGERPRINT:
					callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_NOCONFIGURE, "手机没有录入指纹"));
					break;
			}
		} else {
			callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_NOSUPPORT, "设备不支持指纹功能"));
		}
		return false;
	}

	/** 调用指纹唤醒方法 */
	private void intent2Fingerprint() {
		FingerprintHelper helper = null;
		try {
			helper = new FingerprintHelper(cordova.getActivity());
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		if (helper != null && helper.isFingerprintSupport(cordova.getActivity()) == FingerprintHelper.FINGERPRINT_AVAILABLE) {
			startAuthenticate();
		} else {
			callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_NOSUPPORT, "设备不支持指纹功能"));
		}
	}

	/** 开始指纹验证 */
	private void startAuthenticate() {
		// The support check is repeated here, so the restart from onActivityResult is checked too.
		if (setSupportCallback()) {
			// Each new session starts the miss counter from zero.
			failCount = 0;
			helper.setCallback(FingerprintPlugin.this);
			// The plugin must be registered as callback before authenticate starts, or results
			// would have no receiver.
			helper.authenticate(null);
			cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.show();
				}
			});
		}
	}

	/** 取消指纹验证 */
	private void cancelFingerprint() {
		// Stops the sensor first; the dialog is then dismissed on the UI thread because view calls
		// must run there.
		if (helper != null) helper.stopAuthenticate();
		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.setTitleTxt(dialog_title);
				dialog.dismiss();
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showLockScreenPass() {
		// Android returns null here when no secure lock screen is set, and in that case nothing is
		// launched.
		Intent intent = keyManager.createConfirmDeviceCredentialIntent("finger", "开启锁屏密码");
		if (intent != null) {
			// Going through cordova.startActivityForResult sends the result back to this plugin's
			// onActivityResult, tagged with LOCK_SCREEN_CODE.
			cordova.startActivityForResult(FingerprintPlugin.this, intent, LOCK_SCREEN_CODE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code or result is ignored, so a cancelled credential screen sends
		// nothing back to the caller.
		if (requestCode == LOCK_SCREEN_CODE && resultCode == Activity.RESULT_OK)
			startAuthenticate();
	}

	@Override
	public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
		callbackContext.success(ReponseMsg.reponseMsg(ReponseCode.SUCCESS, "指纹识别成功"));
		cancelFingerprint();
	}

	private int failCount = 0;
	@Override
	public void onAuthenticationFail(int failCode, CharSequence failString) {
		// Codes at or above FINGERPRINT_FAIL_BASE end the session at once with a "too many
		// attempts" error, without counting.
		if (failCode >= FingerprintHelper.FINGERPRINT_FAIL_BASE) {
			callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_FAILURE, "尝试次数太多，请稍后再试！"));
			cancelFingerprint();
		} else {
			failCount ++;
			// For example, the first two misses only show a retry hint. The third reports a
			// mismatch (code -1); any other code below 100 (help messages are not counted)
			// opens the lock-screen credential prompt. Then the session closes.
			if (failCount == 3) {
				if (failCode == -1)
					callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_FAILURE, "指纹不匹配"));
				else
				showLockScreenPass();
				cancelFingerprint();
				// Reset so a fourth call in the same helper session would again count from one.
				failCount = 0;
			} else {
				// Below three misses, the dialog only switches to its retry state and the sensor
				// keeps listening.
				cordova.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.setTryAgin();
					}
				});
			}
		}
	}
}
