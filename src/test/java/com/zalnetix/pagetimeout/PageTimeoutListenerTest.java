/*
 * Tests the PageTimeoutListener plugin's idle timer on Robolectric's paused main looper, where
 * time moves only when idle is called. start takes the timeout in seconds and keeps its callback
 * open. A touch on the activity restarts the wait. stop ends the listening.
 */
package com.zalnetix.pagetimeout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.solvodor.cordova.MainActivity;
import com.solvodor.tjjzyy.AppTestSupport;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageTimeoutListenerTest {

    /**
     * idleFor moves the looper clock forward and runs every task that falls due in that span, so
     * delayed timeout checks fire at exact times.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void startAnswersAfterTheIdleTimeAndTouchRestartsTheWait() throws Exception {
        MainActivity main = AppTestSupport.startMain();
        String id = AppTestSupport.exec(main, "PageTimeoutListener", "start", "[2]");
        // The first result is NO_RESULT, which holds the callback open for later answers.
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), AppTestSupport.results(id).get(0).getStatus());
        idle(1500);
        long now = SystemClock.uptimeMillis();
        // The touch comes 1500 ms into the 2000 ms wait and restarts it, so the answer is not due
        // until 3500 ms.
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(1500);
        // At 3000 ms only 1500 ms have passed since the touch, so no timeout answer has come yet.
        assertEquals(1, AppTestSupport.results(id).size());
        // This brings the clock to 3600 ms, 2100 ms after the touch and past the 2000 ms timeout.
        idle(600);
        List<PluginResult> results = AppTestSupport.results(id);
        assertEquals(2, results.size());
        assertEquals(PluginResult.Status.OK.ordinal(), results.get(1).getStatus());
        // The timeout answer keeps the callback open, so later timeouts can answer on the same
        // call.
        assertTrue(results.get(1).getKeepCallback());
        assertEquals(0, AppTestSupport.json(results.get(1)).getInt("code"));
    }

    @Test
    public void secondStartIsRefusedAndStopEndsTheListening() throws Exception {
        MainActivity main = AppTestSupport.startMain();
        String id = AppTestSupport.exec(main, "PageTimeoutListener", "start", "[1]");
        String second = AppTestSupport.exec(main, "PageTimeoutListener", "start", "[1]");
        // A start while another is listening is refused with code 209.
        assertEquals(209, AppTestSupport.json(AppTestSupport.await(second)).getInt("code"));
        String stop = AppTestSupport.exec(main, "PageTimeoutListener", "stop", "[]");
        assertEquals(0, AppTestSupport.json(AppTestSupport.await(stop)).getInt("code"));
        List<PluginResult> results = AppTestSupport.results(id);
        // Stop closes the first start's callback: its last result no longer keeps it.
        assertFalse(results.get(results.size() - 1).getKeepCallback());
        idle(2000);
        // Two seconds pass, twice the one-second timeout, and no result is added.
        assertEquals(results.size(), AppTestSupport.results(id).size());
    }
}
