/*
 * Wraps a string cipher for the web layer. execute stores the call's arguments and callback.
 * encryption or decryption then passes argument 0 as the content and argument 1 as the key to the
 * Encryption utility. Both outcomes go back through the callback as ReponseMsg payloads tagged
 * with a ReponseCode.
 */
package com.zalnetix.Encryption;

import com.solvodor.msg.ReponseCode;
import com.solvodor.msg.ReponseMsg;
import com.solvodor.util.encry.Encryption;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 加解密插件
 *
 */
public class EncryptionPlugin extends CordovaPlugin {
    public static String TAG = "com.solvodor.cordova.EncryptionPlugin";

    /**
     * Arguments of the latest call, shared with the two private methods through this field.
     */
    private JSONArray args;
    private CallbackContext callbackContext;
    private final String MD5STR = "YOUR_MD5_KEY";
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        this.callbackContext = callbackContext;
        this.args = args;
        // Unknown actions return true without answering the callback.
        if (action.equals("encryption")) {
            encryption();
        } else if (action.equals("decryption")) {
            decryption();
        }

        return true;
    }

    /**
     * 加密数据
     */
    private void encryption() {
        // A non-empty array is enough to enter this branch. If argument 1 is missing, getString(1)
        // throws, and the caller gets the JSON error message rather than the empty-data one.
        if(this.args.length() > 0) {
            try {
                String encryptionContent = this.args.getString(0);
                String md5str = this.args.getString(1);
                String encryptData = Encryption.dataEncryption(encryptionContent, md5str);
                // The ciphertext is the third argument of reponseMsg, next to the success code and
                // message.
                this.callbackContext.success(ReponseMsg.reponseMsg(ReponseCode.SUCCESS,"成功",encryptData));
            } catch (JSONException e) {
                e.printStackTrace();
                this.callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_JSON_IMPORT,"JSON解析出错"));
            }
        } else {
            this.callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_JSON_IMPORT,"加密数据为空"));
        }
    }

    /**
     * 解密数据
     */
    private void decryption() {
        // The same argument checks as encryption apply: the content is at index 0 and the key at
        // index 1.
        if(this.args.length() > 0) {
            try {
                String decryptionContent = this.args.getString(0);
                String md5str = this.args.getString(1);
                String encryptData = null;
                // Cipher failures are caught separately so they report ERROR_FAILURE instead of
                // the JSON code. The return stops a success from following the error on the same
                // callback.
                try {
                    encryptData = Encryption.dataDencryption(decryptionContent, md5str);
                } catch (Exception e) {
                    e.printStackTrace();
                    this.callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_FAILURE,"解密数据失败"));
                    return;
                }
                this.callbackContext.success(ReponseMsg.reponseMsg(ReponseCode.SUCCESS,"成功",encryptData));
            } catch (JSONException e) {
                e.printStackTrace();
                this.callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_JSON_IMPORT,"JSON解析出错"));
            }
        } else {
            this.callbackContext.error(ReponseMsg.reponseMsg(ReponseCode.ERROR_JSON_IMPORT,"解密数据为空"));
        }
    }
}
