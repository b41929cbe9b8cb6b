/*
 * Forwards log calls from the web layer to UtilLog: execute picks a level from a one-letter
 * action, and the matching private method writes the first argument under a fixed tag. Each call
 * overwrites the shared args field before dispatch, so the level methods only ever read the
 * arguments of the latest execute call.
 */
package com.zalnetix.Console;

import com.solvodor.application.utils.UtilLog;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class LoggerPlugin extends CordovaPlugin {
    public static String TAG = "com.solvodor.cordova.LoggerPlugin";

    /**
     * Arguments of the current call, set by execute before dispatch and read by the level methods.
     */
    private JSONArray args;
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        this.callbackContext = callbackContext;
        this.args = args;
        // Action names are matched exactly and are case-sensitive. Any other action logs nothing
        // and still returns true, so the bridge treats it as handled.
        if (action.equals("v")) {
            verbose();
        } else if (action.equals("d")) {
            debug();
        } else if (action.equals("i")) {
            info();
        } else if (action.equals("w")) {
            warn();
        } else if (action.equals("e")) {
            error();
        }

        return true;
    }

    private void verbose() {
        // Only index 0 is logged and extra arguments are ignored. An empty array logs a fixed
        // notice at the same level instead of failing.
        if(this.args.length() > 0) {
            try {
                UtilLog.v("Logger插件", this.args.getString(0));
            } catch (JSONException e) {
                UtilLog.v("Logger插件", "JSON日志解析错误");
                e.printStackTrace();
            }
        } else {
            UtilLog.v("Logger插件", "日志为空");
        }
    }

    /**
     * Same pattern as verbose, at debug level.
     */
    private void debug() {
        if(this.args.length() > 0) {
            try {
                UtilLog.d("Logger插件", this.args.getString(0));
            } catch (JSONException e) {
                UtilLog.d("Logger插件", "JSON日志解析错误");
                e.printStackTrace();
            }
        } else {
            UtilLog.d("Logger插件", "日志为空");
        }
    }

    /**
     * Same pattern as verbose, at info level.
     */
    private void info() {
        if(this.args.length() > 0) {
            try {
                UtilLog.i("Logger插件", this.args.getString(0));
            } catch (JSONException e) {
                UtilLog.i("Logger插件", "JSON日志解析错误");
                e.printStackTrace();
            }
        } else {
            UtilLog.i("Logger插件", "日志为空");
        }
    }

    /**
     * Same pattern as verbose, at warning level.
     */
    private void warn() {
        if(this.args.length() > 0) {
            try {
                UtilLog.w("Logger插件", this.args.getString(0));
            } catch (JSONException e) {
                UtilLog.w("Logger插件", "JSON日志解析错误");
                e.printStackTrace();
            }
        } else {
            UtilLog.w("Logger插件", "日志为空");
        }
    }

    /**
     * Same pattern as verbose, at error level.
     */
    private void error() {
        if(this.args.length() > 0) {
            try {
                UtilLog.e("Logger插件", this.args.getString(0));
            } catch (JSONException e) {
                UtilLog.e("Logger插件", "JSON日志解析错误");
                e.printStackTrace();
            }
        } else {
            UtilLog.e("Logger插件", "日志为空");
        }
    }
}
