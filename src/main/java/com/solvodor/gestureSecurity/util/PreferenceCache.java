/*
 * Stores login, gesture-lock and fingerprint settings as strings in one private SharedPreferences
 * file. Both the preference name and the value pass through Encryption.dataEncryption with the
 * shared uuid key before being written. Each getter encrypts the name again to find its entry, and
 * falls back to an encrypted default when nothing is stored. It then decrypts and parses, and
 * returns a plain default (false, 0 or "") if either step throws. Writers use commit(), so each
 * put writes synchronously before it returns.
 */
package com.solvodor.gestureSecurity.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.solvodor.cordova.SolvodorApplication;
import com.solvodor.util.encry.Encryption;

public class PreferenceCache {

    public static final String PF_SKIP_LOGIN = "skip_login";

    public static final String PF_USERNAME = "username";

    /**
     * Every name and value is encrypted and decrypted with this same key, so reads and writes must
     * use the same value to meet.
     */
    private static String uuid = "YOUR_PREFERENCE_KEY";

    public static final String GESTURE_FLG = "gesture_flg";

    public static final String GESTURE_TIME = "gesture_time";

    public static final String GESTURE_PSW = "gesture_psw";

    public static final String FINGEER_FLG = "finger_flg";

    /**
     * Get the SharedPreferences.
     * 
     * @return SharedPreferences
     */
    private static SharedPreferences getSharedPreferences() {
        // Uses the application instance, so these static helpers need no caller context; all
        // entries live in the private "solvodor" file.
        Context context = SolvodorApplication.getInstance();
        SharedPreferences pref = context.getSharedPreferences("solvodor", Context.MODE_PRIVATE);
        return pref;
    }

    /**
     * Put the username.
     * 
     * @param username
     */
    public static void putUsername(String username) {

        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        // Both the key and the value are encrypted. A later getUsername finds this entry only if
        // encrypting PF_USERNAME again yields the same string.
        editor.putString(Encryption.dataEncryption(PF_USERNAME, uuid),
                Encryption.dataEncryption(username, uuid));
        editor.commit();

    }

    /**
     * Get the Username.
     */
    public static String getUsername() {
        String username = "";
        SharedPreferences pref = getSharedPreferences();
        // The default is the encrypted empty string, so a missing entry goes through the same
        // decryption step as a stored one.
        String stored = pref.getString(Encryption.dataEncryption(PF_USERNAME, uuid),
                Encryption.dataEncryption("", uuid));
        try {
            // If decryption throws, the exception is only printed and "" is returned.
            username = Encryption.dataDencryption(stored, uuid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return username;
    }

    /**
     * Get the skip flag.
     */
    public static boolean ifSkipLogin() {
        Boolean isSkip = false;
        SharedPreferences pref = getSharedPreferences();
        String skipLogin = pref.getString(Encryption.dataEncryption(PF_SKIP_LOGIN, uuid),
                Encryption.dataEncryption("false", uuid));
        try {
            // Boolean.parseBoolean returns true only for "true" in any letter case, so any other
            // decrypted text reads as false.
            isSkip = Boolean.parseBoolean(Encryption.dataDencryption(skipLogin, uuid));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSkip;
    }

    /**
     * Put skip flag
     */
    public static void putIfSkipLogin(boolean b) {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        // The flag is kept as the text "true" or "false" so it can be encrypted like every other
        // entry.
        editor.putString(Encryption.dataEncryption(PF_SKIP_LOGIN, uuid),
                Encryption.dataEncryption(Boolean.toString(b), uuid));
        editor.commit();

    }

    /**
     * 设置手势密码标识
     */
    public static void putGestureFlag(boolean b) {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putString(Encryption.dataEncryption(GESTURE_FLG, uuid),
                Encryption.dataEncryption(Boolean.toString(b), uuid));
        editor.commit();

    }

    /**
     * 返回手势密码标识
     */
    public static boolean getGestureFlag() {
        Boolean gestureFlag = false;
        SharedPreferences pref = getSharedPreferences();
        String gesture_flg = pref.getString(Encryption.dataEncryption(GESTURE_FLG, uuid),
                Encryption.dataEncryption("false", uuid));
        try {
            // This works as ifSkipLogin does: anything but "true" gives false, and an exception
            // leaves the default false.
            gestureFlag = Boolean.parseBoolean(Encryption.dataDencryption(gesture_flg, uuid));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return gestureFlag;
    }

    /**
     * 设置指纹密码标识
     */
    public static void putFingerFlg(boolean b) {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putString(Encryption.dataEncryption(FINGEER_FLG, uuid),
                Encryption.dataEncryption(Boolean.toString(b), uuid));
        editor.commit();

    }

    /**
     * 返回指纹密码标识
     */
    public static boolean getFingerFlg() {
        Boolean isFingerFlg = false;
        SharedPreferences pref = getSharedPreferences();
        String finger_flg = pref.getString(Encryption.dataEncryption(FINGEER_FLG, uuid),
                Encryption.dataEncryption("false", uuid));
        try {
            isFingerFlg = Boolean.parseBoolean(Encryption.dataDencryption(finger_flg, uuid));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isFingerFlg;
    }

    /**
     * 设置手势密码时间
     */
    public static void putGestureTime(long n) {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        // The time is saved as decimal text before encryption; for example, 1500 becomes "1500".
        editor.putString(Encryption.dataEncryption(GESTURE_TIME, uuid),
                Encryption.dataEncryption(Long.toString(n), uuid));
        editor.commit();

    }

    /**
     * 获取手势密码时间
     */
    public static long getGestureTime() {
        long n = 0;
        SharedPreferences pref = getSharedPreferences();
        String gesture_time = pref.getString(Encryption.dataEncryption(GESTURE_TIME, uuid),
                Encryption.dataEncryption("0", uuid));
        try {
            // Long.parseLong throws NumberFormatException on non-numeric text such as "15x". The
            // catch then leaves n at 0, the same result as a missing entry.
            n = Long.parseLong(Encryption.dataDencryption(gesture_time, uuid));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return n;
    }

    /**
     * 设置手势密码
     */
    public static void putGesturePsw(String psw) {
        SharedPreferences pref = getSharedPreferences();
        Editor editor = pref.edit();
        editor.putString(Encryption.dataEncryption(GESTURE_PSW, uuid),
                Encryption.dataEncryption(psw, uuid));
        editor.commit();

    }

    /**
     * 获取手势密码，未设置时为 ""
     */
    public static String getGesturePsw() {
        String psw = "";
        SharedPreferences pref = getSharedPreferences();
        String gesture_psw = pref.getString(Encryption.dataEncryption(GESTURE_PSW, uuid),
                Encryption.dataEncryption("", uuid));
        try {
            // A missing entry and a failed decryption both end in "" here, so callers cannot tell
            // them apart from the result.
            psw = Encryption.dataDencryption(gesture_psw, uuid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return psw;
    }

}
