/*
 * Tests both ways VerifyFingerActivity leads to CheckVersionActivity. With a fingerprint device
 * from FingerprintPluginTest.device, tapping the fingerprint icon and then a successful match
 * starts CheckVersionActivity and finishes the activity. Tapping the hand login text instead opens
 * ClosePatternPswActivity; drawing the pattern stored through PreferenceCache there opens
 * CheckVersionActivity.
 */
package com.solvodor.gestureSecurity.activity;

import static com.zalnetix.Gesture.GesturePluginTest.draw;
import static com.zalnetix.Gesture.GesturePluginTest.next;
import static com.zalnetix.fingerprint.FingerprintPluginTest.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.solvodor.cordova.CheckVersionActivity;
import com.solvodor.gestureSecurity.util.PreferenceCache;
import com.solvodor.tjjzyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class VerifyFingerActivityTest {

    @Test
    public void aMatchOpensCheckVersion() {
        ShadowFingerprintManager fingerprints = device(true, true, true, true);
        VerifyFingerActivity activity = Robolectric.buildActivity(VerifyFingerActivity.class).setup().get();
        activity.findViewById(R.id.iv_verify_finger).performClick();
        // The shadow reports success to the callback handed to authenticate, so the tap that
        // starts authentication must come first.
        fingerprints.authenticationSucceeds();
        assertEquals(CheckVersionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchToGestureLogsInWithTheRightPattern() throws Exception {
        // The gesture password and its flag are stored before the activity is built, so the
        // gesture screen has a pattern to match.
        PreferenceCache.putGesturePsw("3456");
        PreferenceCache.putGestureFlag(true);
        VerifyFingerActivity activity = Robolectric.buildActivity(VerifyFingerActivity.class).setup().get();
        activity.findViewById(R.id.tv_hand_login).performClick();
        Activity close = next(activity);
        assertEquals(ClosePatternPswActivity.class, close.getClass());
        // The -1 default makes a missing gestureFlg extra fail this check.
        assertEquals(3, close.getIntent().getIntExtra("gestureFlg", -1));
        // Cells 3, 4, 5, 6 spell the stored 3456, which is why CheckVersionActivity opens.
        draw(close, 3, 4, 5, 6);
        assertEquals(CheckVersionActivity.class.getName(),
                shadowOf(close).getNextStartedActivity().getComponent().getClassName());
    }
}
