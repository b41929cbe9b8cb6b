/*
 * Tests the KeyboardPlugin's showKeyboard action, which opens a SafeKeyboard dialog. Each key
 * pressed answers on the kept callback and loads a javascript: URL into the Cordova WebView that
 * edits the page field named in the arguments. The first argument picks which key panels appear.
 * Arguments that do not parse are answered with code 200 and no dialog.
 */
package com.zalnetix.safekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.melmebex.safekeyboard.SafeKeyboard;
import com.melmebex.safekeyboard.SafeKeyboardTest;
import com.solvodor.cordova.MainActivity;
import com.solvodor.tjjzyy.AppTestSupport;
import com.solvodor.tjjzyy.R;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardPluginTest {

    @Test
    public void showKeyboardSendsTheKeysToThePageField() throws Exception {
        MainActivity activity = AppTestSupport.startMain();
        // The first argument [1,1,0] shows the letter and digit panels and hides the symbol panel,
        // as the visibility checks below confirm; "pwd" is the id of the page field that gets
        // edited.
        String id = AppTestSupport.exec(activity, "KeyboardPlugin", "showKeyboard", "[[1,1,0],0,0,\"pwd\",6]");
        // The dialog is shown from a task on the main looper, so the looper must run before
        // ShadowDialog can find it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SafeKeyboard && dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rb_letter).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rb_digit).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.rb_symbol).getVisibility());
        // The page is the app's Cordova WebView; its last loaded URL shows the script each key
        // sends.
        WebView page = (WebView) AppTestSupport.appView(activity).getView();

        // tap comes from SafeKeyboardTest and presses the key with this character or code in the
        // dialog.
        SafeKeyboardTest.tap(dialog, 'a');
        PluginResult typed = AppTestSupport.await(id);
        assertTrue(typed.getKeepCallback());
        assertEquals(0, AppTestSupport.json(typed).getInt("code"));
        assertEquals("a", AppTestSupport.json(typed).getString("param"));
        // A typed character is added to the end of the field's jQuery value.
        assertEquals("javascript:var html=$('#pwd').val();$('#pwd').val(html+'a');", shadowOf(page).getLastLoadedUrl());

        // Delete answers on the same callback, as a second result, and cuts the last character off
        // the field's value.
        SafeKeyboardTest.tap(dialog, Keyboard.KEYCODE_DELETE);
        List<PluginResult> results = AppTestSupport.results(id);
        assertEquals(2, results.size());
        assertEquals(0, AppTestSupport.json(results.get(1)).getInt("code"));
        assertEquals("javascript:var html=$(\"#pwd\").val();  $(\"#pwd\").val(html.substring(0,html.length-1));",
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void badArgsAnswer200() throws Exception {
        MainActivity activity = AppTestSupport.startMain();
        // A string where the panel array is expected makes the call answer 200 before any keyboard
        // dialog is shown.
        String id = AppTestSupport.exec(activity, "KeyboardPlugin", "showKeyboard", "[\"letters\",0,0,\"pwd\",6]");
        JSONObject answer = AppTestSupport.json(AppTestSupport.await(id));
        assertEquals(200, answer.getInt("code"));
        assertFalse(ShadowDialog.getLatestDialog() instanceof SafeKeyboard);
    }
}
