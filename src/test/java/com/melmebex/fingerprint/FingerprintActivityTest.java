/*
 * Robolectric tests for FingerprintActivity against a shadow fingerprint manager set up by the
 * device helper. The first test clicks the fingerprint button, expects a dialog to show, makes
 * authentication succeed, and expects RESULT_OK with the activity finishing. A second activity
 * given the back key must finish with RESULT_CANCELED. The second test turns off one device
 * condition at a time and expects that condition's toast text.
 */
package com.melmebex.fingerprint;

import static com.zalnetix.fingerprint.FingerprintPluginTest.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import com.solvodor.tjjzyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FingerprintActivityTest {

    @Test
    public void aMatchGivesResultOkAndBackCancels() {
        // All four flags are true here. The second test's messages show that the flags cover, in
        // order, permission, hardware support, a screen lock and an enrolled fingerprint.
        ShadowFingerprintManager fingerprints = device(true, true, true, true);
        FingerprintActivity activity = Robolectric.buildActivity(FingerprintActivity.class).setup().get();
        activity.findViewById(R.id.clicktofingerprint).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        fingerprints.authenticationSucceeds();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        FingerprintActivity back = Robolectric.buildActivity(FingerprintActivity.class).setup().get();
        // Back is passed straight to onKeyDown instead of being dispatched, so only the activity's
        // own key handling is exercised.
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        assertTrue(back.isFinishing());
    }

    @Test
    public void eachUnsupportedCaseShowsItsMessage() {
        // One activity serves all four cases, and device is called again before each click to
        // change the fake state.
        FingerprintActivity activity = Robolectric.buildActivity(FingerprintActivity.class).setup().get();
        boolean[][] cases = {{false, true, true, true}, {true, false, true, true}, {true, true, false, true}, {true, true, true, false}};
        String[] messages = {"没有指纹识别的权限", "手机硬件不支持", "手机没有设置密码", "手机没有录入指纹"};
        for (int i = 0; i < cases.length; i++) {
            device(cases[i][0], cases[i][1], cases[i][2], cases[i][3]);
            activity.findViewById(R.id.clicktofingerprint).performClick();
            // Only the latest toast is compared, so each click must raise a new toast with its own
            // text.
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
        }
    }
}
