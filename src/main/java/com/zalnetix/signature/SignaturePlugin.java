/*
 * Handles the JavaScript "signature" call by working out an output PNG path, collecting drawing
 * options, making sure write-storage permission is held and then starting SignatureActivity for a
 * result. execute builds the path and options and either launches at once or requests permission;
 * after a grant, onRequestPermissionResult launches instead. onActivityResult turns the activity's
 * outcome into a success with the saved path, or one of three error responses, on the callback
 * stored by the last execute. Path and options live in fields, so values not given in a call carry
 * over from the previous call.
 */
package com.zalnetix.signature;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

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

public class SignaturePlugin extends CordovaPlugin {

	public static String TAG = "SignaturePlugin";
	private CallbackContext callbackContext;
	private static String ACTION_SIGNATURE = "signature";
	private JSONObject params;
	/**
	 * Static, so a path worked out by one call stays the default for the next call that gives no
	 * "path" key.
	 */
	public static String path = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + "qm.png";
	private String absolutePath;

	private int obWidth = 10;
	private boolean isClearOB = false;
	private boolean isSign = false;
	private String paintColor = "#000000";// 画笔颜色
	private int paintWidth = 10;// 画笔大小

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		Context context = this.cordova.getActivity();
		absolutePath = context.getFilesDir().getAbsolutePath();
		this.callbackContext = callbackContext;
		// The first argument must be a JSON object; otherwise getJSONObject throws before any
		// action is checked.
		params = args.getJSONObject(0);
		if (action.equals(ACTION_SIGNATURE)) {

			if (params.has("path")) {
				if (params.getString("path") == null
						|| params.getString("path").equals("")) {
					path = absolutePath + File.separator + "signature"
							+ File.separator + System.currentTimeMillis()
							+ ".png";
				} else {
					path = absolutePath + File.separator + params.getString("path");
				}
			}
			File file = new File(path);
			// An existing file is never overwritten: "sig/a.png" becomes "sig/a_<millis>.png",
			// keeping only the part of the name before the first dot.
			if (file.exists()) {
				path = file.getParent() + File.separator
						+ file.getName().split("[.]")[0] + "_"
						+ System.currentTimeMillis() + ".png";
			} else {
				File parent = file.getParentFile();
				if (parent != null) {
					// Only the new-file branch creates parent directories, since in the other
					// branch the parent already holds the existing file.
					parent.mkdirs();
				}
			}

			if (params.has("obWidth")) {
				obWidth = params.getInt("obWidth");
			}
			if (params.has("isSign")) {
				isSign = params.getBoolean("isSign");
			}
			if (params.has("isClearOB")) {
				isClearOB = params.getBoolean("isClearOB");
			}
			if (params.has("paintColor")) {
				paintColor = params.getString("paintColor");
			}
			if (params.has("paintWidth")) {
				paintWidth = params.getInt("paintWidth");
			}
			// Without the permission, the launch waits for onRequestPermissionResult; with it, the
			// activity starts at once.
			if (!PermissionHelper.hasPermission(this, permissions[0])) {
				PermissionHelper.requestPermission(this, SAVE_TO_ALBUM_SEC,
						Manifest.permission.WRITE_EXTERNAL_STORAGE);
			} else {
				sendToSignature();
			}

		}

		return true;
	}

	public final static int SAVE_TO_ALBUM_SEC = 1;
	public final static int ERROR_PERMISSION_DENIED = 20;
	protected final static String[] permissions = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	private void sendToSignature() {
		// Each option goes out under its Constant key, and SignatureActivity reads it back with
		// the same key.
		Intent intent = new Intent(this.cordova.getActivity(),
				SignatureActivity.class);
		intent.putExtra(Constant.EXTRA_SIGNATURE_PATH, path);
		intent.putExtra(Constant.EXTRA_SIGNATURE_OBWIDTH, obWidth);
		intent.putExtra(Constant.EXTRA_SIGNATURE_CLEAROB, isClearOB);
		intent.putExtra(Constant.EXTRA_SIGNATURE_SIGN, isSign);
		intent.putExtra(Constant.EXTRA_SIGNATURE_PAINTCOLOR, paintColor);
		intent.putExtra(Constant.EXTRA_SIGNATURE_PAINTWIDTH, paintWidth);
		this.cordova.startActivityForResult(this, intent,
				SignatureActivity.REQUEST_SIGNATURE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked. A save failure sends the activity's message with
		// ERROR_FAILURE, and leaving with no data sends ERROR_CANCEL. Any other result code gives
		// a generic failure.
		if (resultCode == Activity.RESULT_OK && data != null) {
			String path = data.getStringExtra(Constant.EXTRA_SIGNATURE_PATH);
			this.callbackContext
					.success(ReponseMsg.reponseMsg(ReponseCode.SUCCESS, "成功", path));
		} else if (resultCode == Activity.RESULT_CANCELED && data != null) {
			String error = data.getStringExtra("ERRORMESSAGE");
			this.callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_FAILURE, error));
		} else if (resultCode == Activity.RESULT_CANCELED) {
			this.callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_CANCEL, "取消操作"));
		} else {
			this.callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_FAILURE, "签名失败"));
		}

	}

	@Override
	public void onRequestPermissionResult(int requestCode, String[] permissions,
			int[] grantResults) throws JSONException {
		// check to see if permission request was granted
		for (int r : grantResults) {
			// A single denied entry ends the flow with ERROR_PERMISSION_DENIED, and the activity
			// is not started.
			if (r == PackageManager.PERMISSION_DENIED) {
				callbackContext.sendPluginResult(
						new PluginResult(PluginResult.Status.ERROR, ReponseMsg.reponseMsg(
								ReponseCode.ERROR_PERMISSION_DENIED, "权限未获取")));
				return;
			}
		}
		// Only SAVE_TO_ALBUM_SEC leads to a launch; other request codes are ignored.
		switch (requestCode) {
		case SAVE_TO_ALBUM_SEC:

			sendToSignature();
			break;

		}
	}

}
