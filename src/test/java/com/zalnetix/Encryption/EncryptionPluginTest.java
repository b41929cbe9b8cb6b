/*
 * Checks EncryptionPlugin round trips through a started MainActivity. Text encrypted with an id
 * must come back unchanged when decrypted with the same id, and bad or missing input must answer
 * fixed error codes. Every call waits for the plugin's result and reads the code and param fields
 * of its JSON body.
 */
package com.zalnetix.Encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.solvodor.cordova.MainActivity;
import com.solvodor.tjjzyy.AppTestSupport;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptionPluginTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        activity = AppTestSupport.startMain();
    }

    /**
     * Executes the action, waits for its answer and returns the JSON body.
     */
    private JSONObject call(String action, String args) {
        return AppTestSupport.json(AppTestSupport.await(AppTestSupport.exec(activity, "EncryptionPlugin", action, args)));
    }

    @Test
    public void encryptionThenDecryptionGivesTheTextBack() throws Exception {
        // The text mixes CJK characters, ASCII punctuation and an ampersand, and has no double
        // quotes, so it can be pasted straight into the JSON argument.
        String text = "姓名: 张三, id=42 & more text than one AES block";
        JSONObject encrypted = call("encryption", "[\"" + text + "\", \"uuid-1\"]");
        assertEquals(0, encrypted.getInt("code"));
        String cipher = encrypted.getString("param");
        assertNotEquals(text, cipher);
        // The cipher text goes in through JSONArray rather than string concatenation, so any
        // character in it is escaped properly.
        JSONObject decrypted = call("decryption", new org.json.JSONArray().put(cipher).put("uuid-1").toString());
        assertEquals(0, decrypted.getInt("code"));
        assertEquals(text, decrypted.getString("param"));
    }

    @Test
    public void missingArgumentsAnswer200() throws Exception {
        // Both zero arguments and a single argument answer 200. The zero-argument result is also
        // checked to carry ERROR status.
        for (String action : new String[]{"encryption", "decryption"}) {
            PluginResult result = AppTestSupport.await(AppTestSupport.exec(activity, "EncryptionPlugin", action, "[]"));
            assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
            assertEquals(200, AppTestSupport.json(result).getInt("code"));
            assertEquals(200, call(action, "[\"only the content\"]").getInt("code"));
        }
    }

    @Test
    public void undecodableInputAnswers203() throws Exception {
        // The first input is not Base64 at all. The second has Base64 form but did not come from
        // the encryption action. Both answer 203.
        assertEquals(203, call("decryption", "[\"%%not base64%%\", \"uuid-1\"]").getInt("code"));
        assertEquals(203, call("decryption", "[\"QUJDREVGRw==\", \"uuid-1\"]").getInt("code"));
    }
}
