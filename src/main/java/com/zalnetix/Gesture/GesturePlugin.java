/*
 * Bridges JavaScript calls to a gesture-password feature. execute maps an action name to one of
 * five handlers, and each handler first reads the enabled flag from PreferenceCache. Reading the
 * flag, or calling open while the flag is already on, answers at once. Every other path launches a
 * native screen with startActivityForResult, and onActivityResult answers the stored callback
 * later, keyed by request code. Update, clear and check need the flag to be on, while open
 * launches the setup screen only when it is off.
 */
package com.zalnetix.Gesture;

import android.app.Activity;
import android.content.Intent;

import com.solvodor.gestureSecurity.activity.ClosePatternPswActivity;
import com.solvodor.gestureSecurity.activity.SettingPatternPswActivity;
import com.solvodor.gestureSecurity.util.PreferenceCache;
import com.solvodor.msg.ReponseCode;
import com.solvodor.msg.ReponseMsg;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class GesturePlugin extends CordovaPlugin {

    /**
     * Callback of the latest execute call; it is replaced on every call, so a screen result that
     * arrives later answers whichever call was made last.
     */
    private CallbackContext callbackContext;
    /**
     * Action names the JavaScript side passes to execute; matching is exact and case-sensitive
     * through String.equals.
     */
    private String ACTION_ISOPEN = "isGesture";
    private String ACTION_SETTING = "settingGesture";
    private String ACTION_CLEAR = "clearGesture";
    private String ACTION_CHECK = "checkGesture";
    private String ACTION_OPEN = "openGesture";

    // 设置
    private static final int GESTURE_CODE = 1001;
    // 检查
    private static final int CHECK_GESTURE_CODE = 1002;
    // 开启
    private static final int OPEN_GESTURE_CODE = 1003;


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        if (action.equals(ACTION_ISOPEN)) {
            isOpen();
        } else if(action.equals(ACTION_SETTING)){
            setting();
        } else if(action.equals(ACTION_CLEAR)){
            clear();
        } else if(action.equals(ACTION_CHECK)){
            check();
        } else if(action.equals(ACTION_OPEN)){
            open();
        }
        // Returns true for every action, so an unrecognised name is not reported as invalid and
        // gets no callback.
        return true;
    }

    private void isOpen(){
        // Reports the flag through success or error rather than a boolean payload, so the
        // JavaScript side tells the two states apart by which callback fires.
        if(PreferenceCache.getGestureFlag()){
            callbackContext.success(ReponseMsg.reponseMsg(ReponseCode.SUCCESS, "手势密码已开启"));
        }else {
            callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_FAILURE, "手势密码未开启"));
        }
    }

    private void setting(){
        if(PreferenceCache.getGestureFlag()) {
            Intent intent = new Intent(cordova.getActivity(), ClosePatternPswActivity.class);
            // The same close screen serves update, clear and check; only the gestureFlg extra
            // differs between them.
            intent.putExtra("gestureFlg", ClosePatternPswActivity.UPDATE_GESTURE_SECURITY);
            // Update and clear share GESTURE_CODE; onActivityResult answers it when the screen
            // returns RESULT_OK.
            cordova.startActivityForResult(GesturePlugin.this, intent, GESTURE_CODE);
        } else {
            callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_FAILURE, "请先开启手势密码"));
        }
    }

    private void clear(){
        if(PreferenceCache.getGestureFlag()) {
            Intent intent = new Intent(cordova.getActivity(), ClosePatternPswActivity.class);
            intent.putExtra("gestureFlg", ClosePatternPswActivity.CLEAR_GESTURE_SECURITY);
            cordova.startActivityForResult(GesturePlugin.this, intent, GESTURE_CODE);
        } else {
            callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_FAILURE, "请先开启手势密码"));
        }
    }

    private void check(){
        if(PreferenceCache.getGestureFlag()) {
            Intent intent = new Intent(cordova.getActivity(), ClosePatternPswActivity.class);
            intent.putExtra("gestureFlg", ClosePatternPswActivity.CHECK_GESTURE_SECURITY);
            cordova.startActivityForResult(GesturePlugin.this, intent, CHECK_GESTURE_CODE);
        } else {
            callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_FAILURE, "请先开启手势密码"));
        }
    }

    private void open(){
        if(PreferenceCache.getGestureFlag()){
            callbackContext.success(ReponseMsg.reponseMsg(ReponseCode.SUCCESS, "已开启手势密码功能"));
        }else {
            // Runs only when the flag is off; the setup screen is launched with no extras and
            // answers under OPEN_GESTURE_CODE.
            Intent intent = new Intent(cordova.getActivity(), SettingPatternPswActivity.class);
            cordova.startActivityForResult(GesturePlugin.this, intent, OPEN_GESTURE_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK answers the stored callback; any other result code, or an unknown request
        // code, sends nothing back.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == CHECK_GESTURE_CODE){
                callbackContext.success(ReponseMsg.reponseMsg(ReponseCode.SUCCESS, "验证成功"));
            } else if(requestCode == OPEN_GESTURE_CODE){
                callbackContext.success(ReponseMsg.reponseMsg(ReponseCode.SUCCESS, "开启成功"));
            } else if(requestCode == GESTURE_CODE){
                // Update and clear both end here, so the reply does not say which of the two ran.
                callbackContext.success(ReponseMsg.reponseMsg(ReponseCode.SUCCESS, "操作成功"));
            }
        }
    }

}
