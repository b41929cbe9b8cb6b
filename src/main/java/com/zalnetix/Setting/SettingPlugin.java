/*
 * Opens the native settings screen when JavaScript calls the setting action; any other action is
 * accepted but does nothing.
 */
package com.zalnetix.Setting;

import android.content.Intent;

import com.solvodor.cordova.SettingActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SettingPlugin extends CordovaPlugin {

    private CallbackContext callbackContext;
    private String ACTION_SETTING = "setting";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        if (action.equals(ACTION_SETTING)) {
            setting();
        }
        return true;
    }

    private void setting(){
        Intent intent = new Intent(cordova.getActivity(), SettingActivity.class);
        // Started with plain startActivity rather than for a result, so this plugin never answers
        // the stored callback.
        cordova.getActivity().startActivity(intent);
    }

}
