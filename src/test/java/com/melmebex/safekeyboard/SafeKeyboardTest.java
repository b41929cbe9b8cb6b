/*
 * Robolectric tests for SafeKeyboard, a dialog showing a KeyboardView. Keys are pressed with down
 * and up touch events at each key's centre, and the main looper is drained afterwards so queued
 * work finishes before the asserts. The tests cover ordered letters typing into a focused EditText
 * with shift, delete and done, and shuffled letter, symbol and digit layouts whose codes match
 * their labels and whose digits reshuffle after a key. They also cover shift surviving a switch to
 * another layout and back, and keys going to a Handler, with some characters escaped, when no
 * EditText has focus.
 */
package com.melmebex.safekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.solvodor.cordova.MainActivity;
import com.solvodor.tjjzyy.AppTestSupport;
import com.solvodor.tjjzyy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SafeKeyboardTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        activity = AppTestSupport.startMain();
    }

    /** Taps the key that sends code, with a finger's down and up on the KeyboardView. */
    public static void tap(Dialog dialog, int code) {
        KeyboardView view = dialog.findViewById(R.id.keyboardview_none);
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                float x = key.x + key.width / 2f + view.getPaddingLeft();
                float y = key.y + key.height / 2f + view.getPaddingTop();
                long time = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
                // Runs the pending main-looper tasks so the keyboard finishes handling the press
                // before the caller asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no key " + code);
    }

    /**
     * Everything is configured before show: the layout order, which of the letter, digit and
     * symbol layouts are offered, and an optional handler.
     */
    private SafeKeyboard show(int type, boolean letter, boolean digit, boolean symbol, Handler handler) {
        SafeKeyboard keyboard = new SafeKeyboard(activity);
        keyboard.setOrderType(type);
        keyboard.setHasView(letter, digit, symbol);
        keyboard.setHandler(handler);
        keyboard.show();
        shadowOf(Looper.getMainLooper()).idle();
        return keyboard;
    }

    /**
     * A fixed-size EditText added to the activity and given focus, so typed keys have a target.
     */
    private EditText focusedEditText() {
        EditText edit = new EditText(activity);
        activity.addContentView(edit, new ViewGroup.LayoutParams(300, 60));
        edit.requestFocus();
        return edit;
    }

    private static Keyboard shown(Dialog dialog) {
        return ((KeyboardView) dialog.findViewById(R.id.keyboardview_none)).getKeyboard();
    }

    /** The character keys' labels in key order; each key's code must be its label's character. */
    private static String labels(Keyboard keyboard) {
        StringBuilder labels = new StringBuilder();
        for (Keyboard.Key key : keyboard.getKeys()) {
            // Shift, delete and done use Keyboard's negative KEYCODE constants, so only codes
            // above zero count as character keys.
            if (key.codes[0] > 0) {
                assertEquals(key.label.toString(), String.valueOf((char) key.codes[0]));
                labels.append(key.label);
            }
        }
        return labels.toString();
    }

    /**
     * Sorting the characters lets a shuffled layout be compared with its full character set.
     */
    private static String sorted(String s) {
        char[] chars = s.toCharArray();
        Arrays.sort(chars);
        return new String(chars);
    }

    @Test
    public void orderedLettersTypeIntoTheFocusedEditTextWithShiftDeleteAndDone() {
        EditText edit = focusedEditText();
        SafeKeyboard keyboard = show(SafeKeyboard.KEYBOARD_TYPE_ORDER, true, false, false, null);
        assertTrue(keyboard.isShowing());
        // With only letters offered, the layout switcher row is hidden.
        assertEquals(View.GONE, keyboard.findViewById(R.id.llController).getVisibility());
        Keyboard letters = shown(keyboard);
        // Ordered letters follow the keyboard rows from top to bottom.
        assertEquals("qwertyuiopasdfghjklzxcvbnm", labels(letters));
        Keyboard.Key shift = letters.getKeys().get(letters.getShiftKeyIndex());

        // The a key is typed in lower case. After shift, the keyboard reports shifted, the shift
        // key shows its pressed icon, and b arrives as B, giving aB.
        tap(keyboard, 'a');
        tap(keyboard, Keyboard.KEYCODE_SHIFT);
        assertTrue(letters.isShifted());
        assertSame(activity.getDrawable(R.drawable.sym_keyboard_shift_press).getConstantState(), shift.icon.getConstantState());
        tap(keyboard, 'b');
        assertEquals("aB", edit.getText().toString());
        tap(keyboard, Keyboard.KEYCODE_SHIFT);
        assertFalse(letters.isShifted());
        assertSame(activity.getDrawable(R.drawable.sym_keyboard_shift_normal).getConstantState(), shift.icon.getConstantState());
        tap(keyboard, 'c');
        // With the cursor after the first character of aBc, delete removes the a, leaving Bc.
        edit.setSelection(1);
        tap(keyboard, Keyboard.KEYCODE_DELETE);
        assertEquals("Bc", edit.getText().toString());

        // Done closes the dialog.
        tap(keyboard, Keyboard.KEYCODE_DONE);
        assertFalse(keyboard.isShowing());
    }

    @Test
    public void shuffledKeyboardsCarryTheirOwnCodesAndReshuffle() {
        EditText edit = focusedEditText();
        SafeKeyboard keyboard = show(SafeKeyboard.KEYBOARD_TYPE_UNORDER_PRESSED, true, true, true, null);
        // With more than one layout offered, the switcher row is visible.
        assertEquals(View.VISIBLE, keyboard.findViewById(R.id.llController).getVisibility());
        String letters = labels(shown(keyboard));
        // Shuffled letters must be the whole alphabet, each exactly once, but not in the ordered
        // sequence.
        assertEquals("abcdefghijklmnopqrstuvwxyz", sorted(letters));
        assertNotEquals("qwertyuiopasdfghjklzxcvbnm", letters);

        ((RadioButton) keyboard.findViewById(R.id.rb_symbol)).setChecked(true);
        // Checking the symbol button switches the shown layout, which must hold 35 distinct
        // characters.
        String symbols = labels(shown(keyboard));
        assertEquals(35, symbols.chars().distinct().count());

        ((RadioButton) keyboard.findViewById(R.id.rb_digit)).setChecked(true);
        String digits = labels(shown(keyboard));
        assertEquals("0123456789", sorted(digits));
        // Typing a digit inserts it, and the digit layout's order must differ afterwards.
        tap(keyboard, '7');
        assertEquals("7", edit.getText().toString());
        assertNotEquals(digits, labels(shown(keyboard)));
    }

    @Test
    public void switchedLettersTypeLowerCaseOnceShiftIsOffAgainAfterAnotherKeyboard() {
        EditText edit = focusedEditText();
        SafeKeyboard keyboard = show(SafeKeyboard.KEYBOARD_TYPE_UNORDER_SWITCHED, true, true, false, null);
        // Shift is turned on before switching to digits and back to letters.
        tap(keyboard, Keyboard.KEYCODE_SHIFT);
        ((RadioButton) keyboard.findViewById(R.id.rb_digit)).setChecked(true);
        ((RadioButton) keyboard.findViewById(R.id.rb_letter)).setChecked(true);
        // The letter is taken from whatever key comes first, since a switched layout has no fixed
        // order.
        char letter = (char) shown(keyboard).getKeys().get(0).codes[0];
        tap(keyboard, letter);
        tap(keyboard, Keyboard.KEYCODE_SHIFT);
        tap(keyboard, letter);
        // The first tap must give upper case, showing that shift survived the switch. The second
        // tap, after shift is pressed again, must give lower case.
        assertEquals("" + Character.toUpperCase(letter) + Character.toLowerCase(letter), edit.getText().toString());
    }

    @Test
    public void withoutAFocusedEditTextKeysGoToTheHandlerEscaped() {
        List<String> messages = new ArrayList<>();
        // Each message is recorded as what:obj.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what + ":" + msg.obj));
        // No layout is requested, yet 35 character keys are shown and the switcher row stays
        // hidden.
        SafeKeyboard keyboard = show(SafeKeyboard.KEYBOARD_TYPE_ORDER, false, false, false, handler);
        assertEquals(View.GONE, keyboard.findViewById(R.id.llController).getVisibility());
        assertEquals(35, labels(shown(keyboard)).length());

        // A quote and a backslash arrive with a backslash in front, $ arrives unchanged, and typed
        // characters use what 1. Delete arrives as what 2 with a null obj.
        tap(keyboard, '\'');
        tap(keyboard, '\\');
        tap(keyboard, '$');
        tap(keyboard, Keyboard.KEYCODE_DELETE);
        assertEquals(Arrays.asList("1:\\'", "1:\\\\", "1:$", "2:null"), messages);
    }
}
