/*
 * Shows a bottom-anchored dialog whose on-screen keyboard types into the host activity's focused
 * EditText. When no EditText has focus, it posts the characters and deletions to a Handler
 * instead. On show it hides the system soft keyboard, picks a KeyboardView with or without key
 * previews, shows the radio controller only when at least two keyboard kinds are enabled, and
 * loads the first enabled kind from KeyboardUtil. A single listener handles every key: it edits
 * text, toggles shift or closes the dialog, and in the per-press unordered mode it reshuffles the
 * current keyboard after each key. The has-keyboard and prompt setters take effect at the next
 * show(), when initView reads them.
 */
package com.melmebex.safekeyboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.solvodor.tjjzyy.R;

public class SafeKeyboard extends Dialog
{

	private Activity activity; // 宿主
	private KeyboardView keyboardView; // 键盘展示View
	private Keyboard keyboard_letter; // 字母键盘
	private Keyboard keyboard_digit; // 数字键盘
	private Keyboard keyboard_symbol; // 符号键盘
	private KeyboardUtil util; // 生成键盘工具类
	private RelativeLayout controller; // 底部控制器
	private RadioButton rbDigit, rbLetter, rbSymbol; // 切换键盘RadioButton
	private RadioGroup rgChangeKeyboard; // 切换键盘RadioGroup

	private boolean hasLetter = false; // 是否具有字母键盘
	private boolean hasDigit = false; // 是否具有数字键盘
	private boolean hasSymbol = false; // 是否具有字符键盘
	private boolean isPrompt = false; // 是否按键提示
	public boolean isUpper = false; // 字母是否为大写
	/**
	 * Resource id of the checked radio button; the group listener stores it, and changeKeyboarView
	 * reads it to decide which keyboard to rebuild.
	 */
	private int checkedID; // 选中的切换键盘RadioButton
	/**
	 * Receives input when no EditText has focus: message what 1 carries the text to insert, and
	 * what 2 requests one deletion.
	 */
	private Handler handler;
	private Resources resources;

	// 键盘排序类型
	public static final int KEYBOARD_TYPE_ORDER = 0;
	/**
	 * Unordered; the keyboard is reshuffled whenever the user switches kind through the radio
	 * group.
	 */
	public static final int KEYBOARD_TYPE_UNORDER_SWITCHED = 1;
	/**
	 * Unordered; the keyboard is also reshuffled after every key press.
	 */
	public static final int KEYBOARD_TYPE_UNORDER_PRESSED = 2;
	private int type = KEYBOARD_TYPE_ORDER;

	/**
	 * Passed to KeyboardUtil; setOrderType makes it true only for KEYBOARD_TYPE_ORDER.
	 */
	private boolean isOrder = false; // 是否排序

	private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener()
	{

		@Override
		public void swipeUp()
		{

		}

		@Override
		public void swipeRight()
		{

		}

		@Override
		public void swipeLeft()
		{

		}

		@Override
		public void swipeDown()
		{

		}

		@Override
		public void onText(CharSequence text)
		{

		}

		@Override
		public void onRelease(int primaryCode)
		{

		}

		@Override
		public void onKey(int primaryCode, int[] keyCodes)
		{

			// With no focused EditText, editable stays null and the input goes to the handler
			// instead.
			Editable editable = null;
			int start = 0;
			View focusCurrent = activity.getWindow().getCurrentFocus();
			if (focusCurrent != null && focusCurrent instanceof EditText)
			{
				EditText ed = (EditText) focusCurrent;
				editable = ed.getText(); // 获得输入框中的内容
				start = ed.getSelectionStart(); // 获得当前光标位置
			}

			if (primaryCode == Keyboard.KEYCODE_DONE)
			{
				dismiss();
			}
			else if (primaryCode == Keyboard.KEYCODE_DELETE)
			{
				// Removes the character before the cursor, and nothing when the cursor is at
				// position 0. An empty field is treated like no field at all and falls through to
				// the handler delete.
				if(editable != null && editable.length() > 0)
				{
					if (start > 0)
					{
						editable.delete(start - 1, start);
						// 输入框删除一个字符（实际效果）

					}
				}
				else{
					deleteH5Input();
				}
			}
			else if (primaryCode == Keyboard.KEYCODE_SHIFT)
			{
				// Shift only flips the state and redraws the keys; the keyboard is rebuilt only by
				// the per-press step after the branches.
				isUpper = !isUpper;
				if (isUpper)
				{
					keyboard_letter.getKeys().get(keyboard_letter.getShiftKeyIndex()).icon = resources.getDrawable(R.drawable.sym_keyboard_shift_press);
				}
				else
				{
					keyboard_letter.getKeys().get(keyboard_letter.getShiftKeyIndex()).icon = resources.getDrawable(R.drawable.sym_keyboard_shift_normal);
				}
				keyboard_letter.setShifted(isUpper);
				keyboardView.invalidateAllKeys();
			}
			else
			{
				// Key codes are character values, so the cast yields the character itself: code 97
				// gives 'a', which becomes 'A' while isUpper is set. Non-letters are never
				// changed.
				char code = (char) primaryCode;
				if (Character.isLetter(code) && isUpper)
				{
					code = Character.toUpperCase(code);
				}
				if (editable != null)
				{
					editable.insert(start, String.valueOf(code));
				}
				else{
					insertH5Input(String.valueOf(code));
				}
			}

			// Runs after every key, including done after the dialog is dismissed, and rebuilds the
			// checked keyboard through KeyboardUtil, which reshuffles it.
			if (type == KEYBOARD_TYPE_UNORDER_PRESSED)
			{
				changeKeyboarView();
			}
		}

		@Override
		public void onPress(int primaryCode)
		{
			// Every press vibrates for 20 ms before the preview is decided.
			vibrate(20);
			// The preview shows only when prompting is on, and never for shift, delete, done,
			// space (32), mode change or the digit codes 48 to 57.
			if (isPrompt
					&& primaryCode != Keyboard.KEYCODE_SHIFT
					&& primaryCode != Keyboard.KEYCODE_DELETE
					&& primaryCode != Keyboard.KEYCODE_DONE
					&& primaryCode != 32
					&& primaryCode != Keyboard.KEYCODE_MODE_CHANGE
					&& (primaryCode < 48 || primaryCode > 57))
			{
				keyboardView.setPreviewEnabled(true);
			}
			else
			{
				keyboardView.setPreviewEnabled(false);
			}
		}
	};

	/**
	 * Without a handler, input with no focused EditText is dropped, because insert and delete do
	 * nothing.
	 */
	public void setHandler(Handler h)
	{
		handler = h;
	}

	public SafeKeyboard(Context context, int theme)
	{
		super(context, theme);
		// The cast requires the context to be an Activity; any other context throws
		// ClassCastException.
		activity = (Activity) context;
		util = new KeyboardUtil(activity);
		resources = activity.getResources();
		setOwnerActivity(activity);
		// Anchors the dialog to the bottom of the screen; show() sets the width on each call.
		getWindow().setGravity(Gravity.BOTTOM);
		init();
	}

	public SafeKeyboard(Context context)
	{
		this(context, R.style.dialog);
	}

	/**
	 * 初始化对话框
	 */
	private void init()
	{

		setContentView(R.layout.dialog_safekeyboard);
		controller = (RelativeLayout) findViewById(R.id.llController);
		rbDigit = (RadioButton) findViewById(R.id.rb_digit);
		rbLetter = (RadioButton) findViewById(R.id.rb_letter);
		rbSymbol = (RadioButton) findViewById(R.id.rb_symbol);
		rgChangeKeyboard = (RadioGroup) findViewById(R.id.rgChangeKeyboard);
		// Selecting another button records its id and rebuilds that keyboard, which reshuffles it
		// in either unordered mode.
		rgChangeKeyboard.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				checkedID = checkedId;
				changeKeyboarView();
			}
		});
	}

	/**
	 * 切换键盘
	 */
	private void changeKeyboarView()
	{
		switch (checkedID)
		{
			case R.id.rb_digit:

				keyboard_digit = util.getDigitKeyboard(isOrder);
				keyboardView.setKeyboard(keyboard_digit);
				break;

			case R.id.rb_letter:

				keyboard_letter = util.getLetterKeyboard(isOrder, isUpper);
				keyboardView.setKeyboard(keyboard_letter);
				break;

			case R.id.rb_symbol:

				keyboard_symbol = util.getSymbolKeyboard(isOrder);
				keyboardView.setKeyboard(keyboard_symbol);
				break;

			default:
				break;
		}
	}

	/**
	 * 设置键盘排序类型
	 */
	public void setOrderType(int type)
	{
		this.type = type;
		// The two unordered types both shuffle; they differ only in whether onKey also reshuffles
		// after each key.
		if (type == KEYBOARD_TYPE_ORDER)
		{
			isOrder = true;
		}
		else
		{
			isOrder = false;
		}
	}

	public void setHasView(boolean hasLetter, boolean hasDigit, boolean hasSymbol)
	{
		this.hasLetter = hasLetter;
		this.hasDigit = hasDigit;
		this.hasSymbol = hasSymbol;
	}

	public void setHasLetter(boolean hasLetter)
	{
		this.hasLetter = hasLetter;
	}

	public void setHasDigit(boolean hasDigit)
	{
		this.hasDigit = hasDigit;
	}

	public void setHasSymbol(boolean hasSymbol)
	{
		this.hasSymbol = hasSymbol;
	}

	public void isPrompt(boolean isPrompt)
	{
		this.isPrompt = isPrompt;
	}

	private void insertH5Input(String data){
		if(handler != null){
			// A quote or backslash gets a backslash prefix before it is posted, so "'" is sent as
			// "\'".
			if(data.equals("'")){
				data = "\\'";
			}else if(data.equals("\\")){
				data = "\\\\";
			}
			// Posts message what 1 with the string as obj; the handler processes it later, on its
			// own thread's queue.
			Message msg = handler.obtainMessage(1, data);
			handler.sendMessage(msg);
		}
	}

	private void deleteH5Input(){
		if(handler!=null){
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * 隐藏系统软键盘
	 */
	private void hideKeyBoard()
	{
		// 得到InputMethodManager的实例
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 判断系统键盘是否已经开启
		if (imm.isActive())
		{
			// 获得当前Activity的焦点
			View currentFocus = activity.getCurrentFocus();
			if (currentFocus != null)
			{
				// 隐藏系统软键盘
				imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
			}
		}
	}

	/**
	 * 键盘震动
	 */
	private void vibrate(long time)
	{
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		long[] pattern = { 0, time };
		// The pattern waits 0 ms and then vibrates for time ms; repeat index -1 makes it play
		// once.
		vibrator.vibrate(pattern, -1);
	}

	@Override
	public void show()
	{
		// Ignores a repeated or late call, so a dialog that is already showing is not rebuilt and
		// a finishing activity gets no window.
		if (activity == null || activity.isFinishing() || isShowing())
		{
			return;
		}
		super.show();
		hideKeyBoard();
		// The views are prepared on every show, so the current flags apply and the first keyboard
		// is rebuilt each time.
		initView();
		// 以下代码为了使键盘与屏幕宽度相适应
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Replaces the theme's width with the display width on every show.
		params.width = activity.getWindowManager().getDefaultDisplay().getWidth();
		getWindow().setAttributes(params);
	}

	private void initView()
	{
		setShowController();
		setShowKeyboardView();
		setShowKeyboard();
	}

	private void setShowController()
	{
		// The controller is hidden when at most one kind is enabled. For example, letters alone
		// fail the first test and hide it; letters with digits pass all three tests and show two
		// buttons.
		if ((!hasDigit && !hasSymbol) || (!hasDigit && !hasLetter) || (!hasLetter && !hasSymbol))
		{
			controller.setVisibility(View.GONE);
		}
		else
		{
			controller.setVisibility(View.VISIBLE);
			if (hasDigit)
			{
				rbDigit.setVisibility(View.VISIBLE);
			}
			else
			{
				rbDigit.setVisibility(View.GONE);
			}
			if (hasSymbol)
			{
				rbSymbol.setVisibility(View.VISIBLE);
			}
			else
			{
				rbSymbol.setVisibility(View.GONE);
			}
			if (hasLetter)
			{
				rbLetter.setVisibility(View.VISIBLE);
			}
			else
			{
				rbLetter.setVisibility(View.GONE);
			}
		}
	}

	private void setShowKeyboardView()
	{
		// Hides the view used on the previous show, because the prompt setting may now select the
		// other one.
		if (keyboardView != null)
		{
			keyboardView.setVisibility(View.GONE);
			keyboardView = null;
		}
		if (isPrompt)
		{
			keyboardView = (KeyboardView) findViewById(R.id.keyboardview_all);
			keyboardView.setPreviewEnabled(true);
		}
		else
		{
			keyboardView = (KeyboardView) findViewById(R.id.keyboardview_none);
			keyboardView.setPreviewEnabled(false);
		}
		keyboardView.setEnabled(true);
		keyboardView.setVisibility(View.VISIBLE);
		keyboardView.setOnKeyboardActionListener(listener);

		// Move events are consumed here and never reach KeyboardView's own touch handling.
		keyboardView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_MOVE)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		});
	}

	private void setShowKeyboard()
	{
		// The order of preference is letters, then digits, then symbols; with no kind enabled, the
		// symbol keyboard is still shown.
		if (hasLetter)
		{
			// Each show starts in lower case.
			isUpper = false;
			keyboard_letter = util.getLetterKeyboard(isOrder, isUpper);
			// When this changes the checked button, the group listener also stores checkedID and
			// rebuilds the keyboard through changeKeyboarView.
			rbLetter.setChecked(true);
			keyboardView.setKeyboard(keyboard_letter);
		}
		else if (hasDigit)
		{
			keyboard_digit = util.getDigitKeyboard(isOrder);
			rbDigit.setChecked(true);
			keyboardView.setKeyboard(keyboard_digit);
		}
		else
		{
			keyboard_symbol = util.getSymbolKeyboard(isOrder);
			rbSymbol.setChecked(true);
			keyboardView.setKeyboard(keyboard_symbol);
		}
	}

	@Override
	public void dismiss()
	{
		// Ignored when the dialog is not showing; a finishing host still dismisses it, so its window
		// does not leak.
		if (activity == null || !isShowing())
		{
			return;
		}
		super.dismiss();
	}
}
