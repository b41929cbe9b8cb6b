/*
 * Lets JavaScript start and stop a page time-out kept by the host MainActivity, and get a callback
 * each time a local broadcast with action "page_timeout_action" arrives. A "start" call stores its
 * callback context, hands the time-out in milliseconds to the activity, restarts the activity's
 * timer and registers one receiver. Each broadcast then pushes an OK result through the stored
 * callback and keeps that callback open. "stop", navigation and destruction unregister the
 * receiver and drop the stored callback; navigation and destruction also set the activity time-out
 * to zero and stop its timer. A non-null stored callback marks the one active listening session.
 */
package com.zalnetix.pagetimeout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solvodor.cordova.MainActivity;
import com.solvodor.msg.ReponseCode;
import com.solvodor.msg.ReponseMsg;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageTimeoutListener extends CordovaPlugin {

	private static final String LOG_TAG = "PageTimeOutManager";
	private MainActivity mainActivity;
	/**
	 * Non-null only while a session is active. It carries every later broadcast update and is
	 * cleared by stop, reset, destroy or a bad argument.
	 */
	private CallbackContext timeoutCallbackContext = null;

	@Override
	public boolean execute(String action, JSONArray args,
			final CallbackContext callbackContext) {

		if (action.equals("start")) {
			// A second start while one is active is rejected, so the first caller keeps its
			// callback.
			if (this.timeoutCallbackContext != null) {
				callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_APPLICATION_RUNNING, "监听正在进行"));
			} else {
				this.timeoutCallbackContext = callbackContext;
				long timeout = 0;
				try {
					// The first argument is in seconds, so 30 becomes 30000 ms. A missing or
					// non-numeric argument lands in the catch.
					timeout = args.getLong(0) * 1000;
				} catch (JSONException e) {
					e.printStackTrace();
					// Clearing the stored callback here lets a later start succeed instead of
					// being refused as already running.
					this.timeoutCallbackContext = null;
					callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_JSON_IMPORT, "输入数据错误"));
					return true;
				}
				mainActivity = ((MainActivity) this.cordova.getActivity());
				mainActivity.startTimeout(timeout);
				
				// Stopping and then starting makes the timer run from the new time-out rather than
				// carry on an earlier run.
				mainActivity.stopTimer();
				mainActivity.startTimer();
				
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("page_timeout_action");

				// Registered only once, because the field stays set until removeTimeOutListener
				// unregisters it successfully.
				if (this.receiver == null) {
					this.receiver = new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							updateTimeOutInfo(intent);
						}
					};
					LocalBroadcastManager.getInstance(this.cordova.getActivity())
							.registerReceiver(this.receiver, intentFilter);
				}

				// NO_RESULT with keep-callback leaves the JavaScript callback pending, so
				// broadcast updates can reach it later.
				PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
				pluginResult.setKeepCallback(true);
				callbackContext.sendPluginResult(pluginResult);
			}
		} else if (action.equals("stop")) {
			this.removeTimeOutListener();
			// Sent before the callback is cleared and with keepCallback false, so the caller gets
			// one last OK result that closes the callback. It does nothing if no session was
			// active.
			this.sendUpdate(new JSONObject(), false);
			this.timeoutCallbackContext = null;
			callbackContext.success(ReponseMsg.reponseMsg(ReponseCode.SUCCESS, "成功"));
		} else {
			// Unsupported action
			return false;
		}

		return true;
	}

	// BroadcastReceiver that tracks changes to the time out.
	BroadcastReceiver receiver = null;

	/**
	 * Called when the plugin is destroyed. Stops listening and clears the
	 * activity time out.
	 */
	@Override
	public void onDestroy() {
		removeTimeOutListener();
		if (mainActivity != null) {
			// A zero time-out is passed to the activity when the plugin goes away.
			mainActivity.startTimeout(0);
			mainActivity.stopTimer();
		}
		this.timeoutCallbackContext = null;
	}

	/**
	 * Called when the view navigates. Stops listening and clears the
	 * activity time out.
	 */
	@Override
	public void onReset() {
		removeTimeOutListener();
		if (mainActivity != null) {
			mainActivity.startTimeout(0);
			mainActivity.stopTimer();
		}
		this.timeoutCallbackContext = null;
	}

	/**
	 * Stop listening for time out changes.
	 */
	private void removeTimeOutListener() {
		if (this.receiver != null) {
			try {
				LocalBroadcastManager.getInstance(this.cordova.getActivity())
						.unregisterReceiver(this.receiver);
				// Nulled only after a successful unregister. If unregistering throws, the error is
				// logged and the field keeps its receiver.
				this.receiver = null;
			} catch (Exception e) {
				LOG.e(LOG_TAG,
						"Error unregistering pagetimeout receiver: "
								+ e.getMessage(), e);
			}
		}
	}

	/**
	 * Builds the data sent to JavaScript when a time out is broadcast.
	 * 
	 * @param timeOutIntent
	 *            the received time out Intent.
	 */
	private JSONObject getTimeOutInfo(Intent timeOutIntent) {
		// The intent is not read, and each update carries a new empty JSONObject inside the
		// response message.
		JSONObject info = new JSONObject();
		return info;
	}

	private void updateTimeOutInfo(Intent timeOutIntent) {
		this.sendUpdate(this.getTimeOutInfo(timeOutIntent), true);
	}

	private void sendUpdate(JSONObject info, boolean keepCallback) {
		// Broadcasts that arrive with no active session are dropped silently.
		if (this.timeoutCallbackContext != null) {
			PluginResult result = new PluginResult(PluginResult.Status.OK, ReponseMsg
					.reponseMsg(ReponseCode.SUCCESS, "成功", info));
			result.setKeepCallback(keepCallback);
			this.timeoutCallbackContext.sendPluginResult(result);
		}
	}

}
