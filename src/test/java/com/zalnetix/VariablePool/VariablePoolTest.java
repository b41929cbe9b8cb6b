/*
 * Checks the VariablePool plugin, which stores values under a key and a level. A value is put with
 * nine arguments and read back either by key or as a list for a level. Values can be cleared by
 * key, by level or all at once, and can carry a lifetime in seconds. Write storage permission is
 * granted before each test.
 */
package com.zalnetix.VariablePool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.solvodor.cordova.MainActivity;
import com.solvodor.tjjzyy.AppTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VariablePoolTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        activity = AppTestSupport.startMain();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Runs one action and waits for its JSON answer.
     */
    private JSONObject call(String action, String args) {
        return AppTestSupport.json(AppTestSupport.await(AppTestSupport.exec(activity, "VariablePool", action, args)));
    }

    /**
     * Stores a value whose fields derive from the key: put("k1", ...) stores name n-k1, value v-k1
     * and valueFun f-k1. The sixth to eighth arguments are fixed, and seconds is the ninth; -1 is
     * used wherever the value must not expire.
     */
    private int put(String key, String level, int seconds) throws Exception {
        return call("putValue", "[\"" + key + "\",\"" + level + "\",\"n-" + key + "\",\"v-" + key
                + "\",\"f-" + key + "\",\"{}\",\"d\",\"[]\"," + seconds + "]").getInt("code");
    }

    @Test
    public void valuesAreStoredAndReadByKeyAndByLevelAndCleared() throws Exception {
        assertEquals(0, put("k1", "page", -1));
        assertEquals(0, put("k2", "page", -1));
        assertEquals(0, put("k3", "other", -1));

        JSONObject value = call("getValue", "[\"k1\"]").getJSONObject("param");
        assertEquals("n-k1", value.getString("name"));
        assertEquals("page", value.getString("level"));
        assertEquals("v-k1", value.getString("value"));
        assertEquals("f-k1", value.getString("valueFun"));

        // The list holds only the page level's values, in the order their keys were put.
        JSONArray list = call("getListValue", "[\"page\"]").getJSONArray("param");
        assertEquals(2, list.length());
        assertEquals("v-k1", list.getJSONObject(0).getString("value"));
        assertEquals("v-k2", list.getJSONObject(1).getString("value"));

        // After k1 is cleared, getValue answers 204, a second clear answers 201, and the page list
        // shrinks to one entry.
        assertEquals(0, call("clearValue", "[\"k1\"]").getInt("code"));
        assertEquals(204, call("getValue", "[\"k1\"]").getInt("code"));
        assertEquals(201, call("clearValue", "[\"k1\"]").getInt("code"));
        assertEquals(1, call("getListValue", "[\"page\"]").getJSONArray("param").length());

        // clearLevel removes only the page values, so k3 under "other" survives until clearAll.
        assertEquals(0, call("clearLevel", "[\"page\"]").getInt("code"));
        assertEquals(204, call("getValue", "[\"k2\"]").getInt("code"));
        assertEquals(0, call("getValue", "[\"k3\"]").getInt("code"));

        assertEquals(0, call("clearAll", "[]").getInt("code"));
        assertEquals(204, call("getValue", "[\"k3\"]").getInt("code"));
        assertEquals(0, call("getListValue", "[\"other\"]").getJSONArray("param").length());
    }

    @Test
    public void putValueNeedsAllNineArguments() throws Exception {
        // Eight arguments, one short of the nine needed, answer 203 and store nothing.
        assertEquals(203, call("putValue", "[\"k1\",\"page\",\"n\",\"v\",\"f\",\"{}\",\"d\",\"[]\"]").getInt("code"));
        assertEquals(204, call("getValue", "[\"k1\"]").getInt("code"));
    }

    @Test
    public void aValueWithATimeLimitExpires() throws Exception {
        // With a one-second lifetime the first read succeeds. The sleep then passes 1.1 seconds,
        // 100 ms over the limit, so the next read answers 204.
        assertEquals(0, put("k1", "page", 1));
        assertEquals(0, call("getValue", "[\"k1\"]").getInt("code"));
        Thread.sleep(1100);
        assertEquals(204, call("getValue", "[\"k1\"]").getInt("code"));
    }
}
