/*
 * Checks that SettingPlugin's setting action opens SettingActivity, and that this screen follows
 * the gesture flag and launches the gesture screens. With the flag off, the switch is off, the
 * modify row is hidden, and tapping the switch opens SettingPatternPswActivity. With the flag on,
 * after a pause and resume, the switch is on. The modify row then asks ClosePatternPswActivity for
 * an update, and tapping the switch asks it to clear.
 */
package com.zalnetix.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import com.solvodor.cordova.MainActivity;
import com.solvodor.cordova.SettingActivity;
import com.solvodor.gestureSecurity.activity.ClosePatternPswActivity;
import com.solvodor.gestureSecurity.activity.SettingPatternPswActivity;
import com.solvodor.gestureSecurity.util.PreferenceCache;
import com.solvodor.tjjzyy.AppTestSupport;
import com.solvodor.tjjzyy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingPluginTest {

    @Test
    public void settingOpensTheScreenThatDrivesTheGestureScreens() {
        MainActivity main = AppTestSupport.startMain();
        AppTestSupport.exec(main, "SettingPlugin", "setting", "[]");
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());

        // The screen is built from the intent the plugin opened, so it gets the same extras.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class, opened).setup();
        SettingActivity setting = controller.get();
        Switch gesture = setting.findViewById(R.id.sw_gesture);
        assertFalse(gesture.isChecked());
        assertEquals(View.GONE, setting.findViewById(R.id.tv_modify_gesture).getVisibility());
        gesture.performClick();
        assertEquals(SettingPatternPswActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        // Pausing and resuming is enough for the switch to pick up the new flag, without
        // rebuilding the activity.
        PreferenceCache.putGestureFlag(true);
        controller.pause().resume();
        assertTrue(gesture.isChecked());
        setting.findViewById(R.id.tv_modify_gesture).performClick();
        // The gestureFlg extra tells the close screen which operation follows; -1 is only the
        // default returned when the extra is absent.
        assertEquals(ClosePatternPswActivity.UPDATE_GESTURE_SECURITY,
                shadowOf(setting).getNextStartedActivity().getIntExtra("gestureFlg", -1));
        gesture.performClick();
        Intent clear = shadowOf(setting).getNextStartedActivity();
        assertEquals(ClosePatternPswActivity.class.getName(), clear.getComponent().getClassName());
        assertEquals(ClosePatternPswActivity.CLEAR_GESTURE_SECURITY, clear.getIntExtra("gestureFlg", -1));
    }
}
