/*
 * Wraps the platform FingerprintManager. It checks whether fingerprint login can run, starts a
 * scan with a fresh CancellationSignal, and relays results to one SimpleAuthenticationCallback.
 * Successes pass through unchanged. Mismatches arrive as code -1, and errors other than
 * cancellation arrive with FINGERPRINT_FAIL_BASE added, so callers can tell them apart by range.
 * setCallback must come before authenticate because the result handlers call the callback
 * directly. stopAuthenticate both cancels the scan and clears the callback.
 */
package com.melmebex.fingerprint;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import androidx.core.app.ActivityCompat;

/**
 * 指纹验证 
 *
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHelper extends FingerprintManager.AuthenticationCallback{


    private FingerprintManager fingerprintManager =null;
    private CancellationSignal mCancellationSignal =null;
    private KeyguardManager keyManager = null;
    /**
     * Offset added to platform error codes so they land at 100 or above, away from the -1 used for
     * a mismatch.
     */
    public static final int FINGERPRINT_FAIL_BASE = 100;
    /**
     * Return values of isFingerprintSupport, one for success and one for each failed check.
     */
    public static final int FINGERPRINT_AVAILABLE = 0;
    public static final int FINGERPRINT_UNAVAILABLE_SYSTEM = 1;
    public static final int FINGERPRINT_UNAVAILABLE_PERMISSION = 2;
    public static final int FINGERPRINT_UNAVAILABLE_HW = 3;
    public static final int FINGERPRINT_UNAVAILABLE_NOTKEYGUARDSECURE = 4;
    public static final int FINGERPRINT_UNAVAILABLE_NOFINGERPRINT = 5;


    public FingerprintHelper(Context context) throws  NoClassDefFoundError, ClassNotFoundException{
            // Throws ClassNotFoundException when the fingerprint framework is missing, so
            // construction fails before any service lookup.
            Class.forName("android.hardware.fingerprint.FingerprintManager");
            fingerprintManager = (FingerprintManager)context.getSystemService(Context.FINGERPRINT_SERVICE);
            keyManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

    }
            /*
             * 判断硬件和权限
             */

            public int isFingerprintSupport(Context context) {
                // Checks run in a fixed order and the first failure wins. A device with no
                // hardware and no permission reports the missing permission.
                if (fingerprintManager == null) {
                    return FINGERPRINT_UNAVAILABLE_SYSTEM;
                }
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                    return FINGERPRINT_UNAVAILABLE_PERMISSION;
                }
                if (!fingerprintManager.isHardwareDetected()) {
                    return FINGERPRINT_UNAVAILABLE_HW;
                }
                // Requires a PIN, pattern or password on the lock screen before fingerprints are
                // considered.
                if(!keyManager.isKeyguardSecure() ){
                   return FINGERPRINT_UNAVAILABLE_NOTKEYGUARDSECURE;
                }
                if (!fingerprintManager.hasEnrolledFingerprints()) {
                    return FINGERPRINT_UNAVAILABLE_NOFINGERPRINT;

                }
                return FINGERPRINT_AVAILABLE;

            }

    public interface SimpleAuthenticationCallback {
        void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result);
        void onAuthenticationFail(int failCode, CharSequence failString);
    }
    /**
     * Holds a single listener, replaced by each setCallback and cleared by stopAuthenticate.
     */
    private SimpleAuthenticationCallback callback;

    public void setCallback(SimpleAuthenticationCallback simpleAuthenticationCallback){
        this.callback=simpleAuthenticationCallback;
    }
    public  void authenticate( FingerprintManager.CryptoObject crypto) throws SecurityException{

        // Creates a new signal per scan, because a cancelled CancellationSignal stays cancelled.
        // It is kept so stopAuthenticate can cancel this scan.
        mCancellationSignal =new CancellationSignal();
        // Uses flags 0 and a null handler, so results come back on the main looper through this
        // object's overrides.
        fingerprintManager.authenticate(crypto, mCancellationSignal, 0, this, null);

    }

    /*
     *调用此方法释放资源
     */
    public void stopAuthenticate(){
        if (mCancellationSignal!=null){
            // Cancelling makes the platform report FINGERPRINT_ERROR_CANCELED, which
            // onAuthenticationError does not forward.
            mCancellationSignal.cancel();
            mCancellationSignal=null;
        }
        // Cleared here, so setCallback must be called again before the next authenticate.
        callback = null;

    }
    /*
     *识别成功
     */
    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        callback.onAuthenticationSucceeded(result);
    }
    /*
     * 识别出错，错误码加上FINGERPRINT_FAIL_BASE回调；取消不回调
     */
    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
        // Cancellation, including the one stopAuthenticate causes, is not reported. Other errors
        // arrive shifted, so error 7 becomes 107.
        if(errorCode!=FingerprintManager.FINGERPRINT_ERROR_CANCELED){
            callback.onAuthenticationFail(errorCode+FINGERPRINT_FAIL_BASE, errString);
        }

    }
    /*
     * 指纹不匹配--error失败
     */

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        // A finger was read but did not match. The scan keeps running, so more results can arrive
        // in the same session.
        callback.onAuthenticationFail(-1, "指纹不匹配");
    }
    
    /*
     * 指纹提示信息：可恢复的提示（如手指移动过快），识别继续，不算一次失败
     */
    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        // Help messages are not forwarded to the callback, so the dialog shows nothing for them.
        super.onAuthenticationHelp(helpCode, helpString);
    }
}
