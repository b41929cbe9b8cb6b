/*
 * Checks FingerprintPlugin against Robolectric's shadow fingerprint manager. The device helper
 * sets permission, sensor, keyguard security and enrolled fingers together, so each getSupport
 * call can differ from the all-true device in one condition. During unlock the plugin shows a
 * dialog while the sensor waits. A match answers 0, and both the third failed match and a sensor
 * error answer 203. Help messages do not count as failures. The dialog's left and right buttons
 * each end the scan with their own answer.
 */
package com.zalnetix.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.widget.TextView;

import com.solvodor.cordova.MainActivity;
import com.solvodor.tjjzyy.AppTestSupport;
import com.solvodor.tjjzyy.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FingerprintPluginTest {

    /** Sets the device: fingerprint permission, sensor, secure lock screen, an enrolled finger. */
    public static ShadowFingerprintManager device(boolean permission, boolean hardware, boolean secure, boolean enrolled) {
        // Returns the fingerprint shadow, so a test can later make authentication succeed or fail.
        Application app = RuntimeEnvironment.getApplication();
        if (permission) {
            shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.USE_FINGERPRINT);
        }
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(secure);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(hardware);
        fingerprints.setHasEnrolledFingerprints(enrolled);
        return fingerprints;
    }

    private static JSONObject call(MainActivity main, String action) {
        return AppTestSupport.json(AppTestSupport.await(AppTestSupport.exec(main, "FingerprintPlugin", action, "[]")));
    }

    @Test
    public void getSupportAnswersEachCase() throws Exception {
        MainActivity main = AppTestSupport.startMain();
        // Each case changes one condition from the all-true device. No permission answers 100 and
        // no sensor answers 206. An unsecured keyguard and no enrolled finger both answer 208.
        device(true, true, true, true);
        assertEquals(0, call(main, "getSupport").getInt("code"));
        device(false, true, true, true);
        assertEquals(100, call(main, "getSupport").getInt("code"));
        device(true, false, true, true);
        assertEquals(206, call(main, "getSupport").getInt("code"));
        device(true, true, false, true);
        assertEquals(208, call(main, "getSupport").getInt("code"));
        device(true, true, true, false);
        assertEquals(208, call(main, "getSupport").getInt("code"));
        ((ShadowContextImpl) Shadow.extract(main.getBaseContext())).removeSystemService(Context.FINGERPRINT_SERVICE);
        assertEquals(207, call(main, "unlock").getInt("code"));
    }

    @Test
    public void unlockAnswersAMatchTheThirdMissAndAnError() throws Exception {
        MainActivity main = AppTestSupport.startMain();
        ShadowFingerprintManager fingerprints = device(true, true, true, true);
        String unlock = AppTestSupport.exec(main, "FingerprintPlugin", "unlock", "[]");
        // Idling the main looper lets the plugin show its dialog and start listening before the
        // test feeds the sensor.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        fingerprints.authenticationSucceeds();
        assertEquals(0, AppTestSupport.json(AppTestSupport.await(unlock)).getInt("code"));

        String missed = AppTestSupport.exec(main, "FingerprintPlugin", "unlock", "[]");
        shadowOf(Looper.getMainLooper()).idle();
        // Two failures leave the call unanswered and set the dialog title to the retry text. The
        // third failure answers 203 with the mismatch message.
        fingerprints.authenticationFails();
        fingerprints.authenticationFails();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
        assertEquals("再试一次", title.getText().toString());
        assertTrue(AppTestSupport.results(missed).isEmpty());
        fingerprints.authenticationFails();
        JSONObject mismatch = AppTestSupport.json(AppTestSupport.await(missed));
        assertEquals(203, mismatch.getInt("code"));
        assertEquals("指纹不匹配", mismatch.getString("msg"));

        String locked = AppTestSupport.exec(main, "FingerprintPlugin", "unlock", "[]");
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow's static pendingCallback field holds the plugin's sensor callback, so an
        // error such as lockout can be sent to it directly. The lockout error answers 203.
        FingerprintManager.AuthenticationCallback sensor =
                ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
        sensor.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "locked out");
        assertEquals(203, AppTestSupport.json(AppTestSupport.await(locked)).getInt("code"));
    }

    /** Help messages are advice: the scan goes on. Either dialog button ends it with an answer. */
    @Test
    public void helpIsNoMissAndTheDialogButtonsAnswer() throws Exception {
        MainActivity main = AppTestSupport.startMain();
        ShadowFingerprintManager fingerprints = device(true, true, true, true);
        String unlock = AppTestSupport.exec(main, "FingerprintPlugin", "unlock", "[]");
        shadowOf(Looper.getMainLooper()).idle();
        FingerprintManager.AuthenticationCallback sensor =
                ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
        // Unlike three failures, three help messages in a row do not answer the call, close the
        // dialog or start another screen, and a match afterwards still answers 0.
        for (int i = 0; i < 3; i++) {
            sensor.onAuthenticationHelp(FingerprintManager.FINGERPRINT_ACQUIRED_PARTIAL, "partial");
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
        fingerprints.authenticationSucceeds();
        assertEquals(0, AppTestSupport.json(AppTestSupport.await(unlock)).getInt("code"));

        String left = AppTestSupport.exec(main, "FingerprintPlugin", "unlock", "[]");
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the left button alone answers 202.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_left).performClick();
        assertEquals(202, AppTestSupport.json(AppTestSupport.await(left)).getInt("code"));
        String right = AppTestSupport.exec(main, "FingerprintPlugin", "unlock", "[]");
        shadowOf(Looper.getMainLooper()).idle();
        // After one failure, the right button closes the dialog and answers with the message
        // checked below instead of a code.
        fingerprints.authenticationFails();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("验证登录密码", AppTestSupport.json(AppTestSupport.await(right)).getString("msg"));
    }
}
