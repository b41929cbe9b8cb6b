/*
 * Checks through Robolectric that each LoggerPlugin action writes to the Android log under the tag
 * "Logger插件" at its own priority. A call with text logs that text, and a call with an empty
 * argument array logs a fixed message. Entries are read back from ShadowLog in call order.
 */
package com.zalnetix.Console;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import com.solvodor.cordova.MainActivity;
import com.solvodor.tjjzyy.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggerPluginTest {

    @Test
    public void eachActionLogsThePageTextAtItsLevelOrSaysEmpty() {
        MainActivity activity = AppTestSupport.startMain();
        String[] actions = {"v", "d", "i", "w", "e"};
        int[] levels = {Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR};
        for (String action : actions) {
            AppTestSupport.exec(activity, "LoggerPlugin", action, "[\"页面日志 " + action + "\"]");
            AppTestSupport.exec(activity, "LoggerPlugin", action, "[]");
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Logger插件");
        // Five actions called twice each give ten entries. Entry 2*i comes from the text call and
        // 2*i+1 from the empty call, so action "w" (i=3) owns entries 6 and 7.
        assertEquals(10, logs.size());
        for (int i = 0; i < actions.length; i++) {
            assertEquals(levels[i], logs.get(2 * i).type);
            assertEquals("页面日志 " + actions[i], logs.get(2 * i).msg);
            assertEquals(levels[i], logs.get(2 * i + 1).type);
            assertEquals("日志为空", logs.get(2 * i + 1).msg);
        }
    }
}
