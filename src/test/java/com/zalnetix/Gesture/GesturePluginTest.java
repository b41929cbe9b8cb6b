/*
 * Checks the gesture-pattern plugin by driving its pattern screens with synthetic touches. The
 * helpers draw on the 3x3 lock view, read the hint label, build the activity a screen last
 * started, and hand a screen's result code back to MainActivity. That last step is what lets an
 * awaited plugin call finish. Tests cover turning a pattern on and checking it, replacing and
 * clearing it, and the setting screen refusing two different drawings.
 */
package com.zalnetix.Gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solvodor.cordova.MainActivity;
import com.solvodor.gestureSecurity.activity.SettingPatternPswActivity;
import com.solvodor.gestureSecurity.util.PreferenceCache;
import com.solvodor.tjjzyy.AppTestSupport;
import com.solvodor.tjjzyy.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GesturePluginTest {

    /** Draws the dots (0-8, row by row) on a gesture screen: down on the first, moves over the rest, up. */
    public static void draw(Activity screen, int... dots) {
        View view = screen.findViewById(R.id.lock_pattern);
        // The loop runs one step past the last dot. Step 0 is DOWN, steps in between are MOVE, and
        // the extra step repeats the last dot as UP, so at least one dot is needed. Dot d sits at
        // column d%3 and row d/3, at the centre of its cell in sixths of the view. For example,
        // dot 5 on a 600 by 600 view lands at x=600*5/6=500 and y=600*3/6=300.
        for (int k = 0; k <= dots.length; k++) {
            int d = dots[Math.min(k, dots.length - 1)];
            int action = k == 0 ? MotionEvent.ACTION_DOWN : k == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    view.getWidth() * (d % 3 * 2 + 1) / 6f, view.getHeight() * (d / 3 * 2 + 1) / 6f, 0));
        }
    }

    /**
     * Returns the current text of the gesture hint label.
     */
    public static String hint(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_gesture_hint)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    /**
     * Delivers the screen's result code to MainActivity as the result for the screen's own intent;
     * this is what answers a pending plugin call.
     */
    private static void back(MainActivity main, Activity screen) {
        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), null);
    }

    private static JSONObject call(MainActivity main, String action) {
        return AppTestSupport.json(AppTestSupport.await(AppTestSupport.exec(main, "GesturePlugin", action, "[]")));
    }

    @Test
    public void openThenCheckReportsTheKeptPattern() throws Exception {
        MainActivity main = AppTestSupport.startMain();
        // With no pattern kept, isGesture answers 203.
        assertEquals(203, call(main, "isGesture").getInt("code"));

        String open = AppTestSupport.exec(main, "GesturePlugin", "openGesture", "[]");
        Activity setting = next(main);
        // The setting screen needs the same pattern drawn twice. The kept value is the dot indexes
        // joined in order, "01258", and that text does not appear anywhere in the solvodor
        // preferences.
        draw(setting, 0, 1, 2, 5, 8);
        draw(setting, 0, 1, 2, 5, 8);
        back(main, setting);
        assertEquals("开启成功", AppTestSupport.json(AppTestSupport.await(open)).getString("msg"));
        assertEquals(0, call(main, "isGesture").getInt("code"));
        assertEquals("01258", PreferenceCache.getGesturePsw());
        assertFalse(main.getSharedPreferences("solvodor", 0).getAll().toString().contains("01258"));

        String check = AppTestSupport.exec(main, "GesturePlugin", "checkGesture", "[]");
        Activity close = next(main);
        // A wrong pattern shows the error hint and leaves the screen open; the right pattern then
        // lets a success result go back.
        draw(close, 0, 1, 2);
        assertEquals("手势密码错误，请重新绘制", hint(close));
        assertFalse(close.isFinishing());
        draw(close, 0, 1, 2, 5, 8);
        back(main, close);
        JSONObject checked = AppTestSupport.json(AppTestSupport.await(check));
        assertEquals(0, checked.getInt("code"));
        assertEquals("验证成功", checked.getString("msg"));
    }

    @Test
    public void settingReplacesAndClearForgetsThePattern() throws Exception {
        MainActivity main = AppTestSupport.startMain();
        // A pattern and the on flag are seeded directly, so settingGesture first asks for the old
        // pattern.
        PreferenceCache.putGesturePsw("0124");
        PreferenceCache.putGestureFlag(true);

        String update = AppTestSupport.exec(main, "GesturePlugin", "settingGesture", "[]");
        Activity close = next(main);
        // Drawing the old pattern finishes the check screen and answers the call. The screen it
        // launched then takes the new pattern twice.
        draw(close, 0, 1, 2, 4);
        assertTrue(close.isFinishing());
        back(main, close);
        assertEquals(0, AppTestSupport.json(AppTestSupport.await(update)).getInt("code"));
        Activity setting = next(close);
        draw(setting, 6, 7, 8);
        draw(setting, 6, 7, 8);
        assertEquals("678", PreferenceCache.getGesturePsw());

        // Clearing asks for the current pattern. Afterwards the kept pattern is empty, and
        // checkGesture refuses with 203.
        String clear = AppTestSupport.exec(main, "GesturePlugin", "clearGesture", "[]");
        close = next(main);
        draw(close, 6, 7, 8);
        back(main, close);
        assertEquals(0, AppTestSupport.json(AppTestSupport.await(clear)).getInt("code"));
        assertEquals("", PreferenceCache.getGesturePsw());
        JSONObject refused = call(main, "checkGesture");
        assertEquals(203, refused.getInt("code"));
        assertEquals("请先开启手势密码", refused.getString("msg"));
    }

    @Test
    public void twoDifferentDrawingsAreRefused() {
        // The setting screen is built on its own, without the plugin. After a mismatch, a fresh
        // pair of equal drawings still ends with RESULT_OK.
        Activity setting = Robolectric.buildActivity(SettingPatternPswActivity.class).setup().get();
        draw(setting, 0, 4, 8);
        draw(setting, 2, 4, 6);
        assertEquals("两次绘制不一致，请重新绘制", hint(setting));
        assertFalse(setting.isFinishing());
        draw(setting, 2, 4, 6);
        draw(setting, 2, 4, 6);
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
    }
}
