/*
 * Builds the letter, digit and symbol keyboards from XML layouts, either in layout order or with
 * characters randomly reassigned to the keys. Ordered requests always inflate a fresh Keyboard
 * that replaces the cached one. Unordered requests reuse the cached instance and reshuffle its
 * keys in place, so a keyboard returned earlier changes with the next unordered call. Unlabeled
 * keys and the delete, done and shift keys keep their place and code.
 */
package com.melmebex.safekeyboard;

import android.app.Activity;
import android.inputmethodservice.Keyboard;

import com.solvodor.tjjzyy.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KeyboardUtil {
	private Activity act; 
	/**
	 * One cached keyboard per kind: each ordered getter replaces it, and each unordered getter
	 * mutates it.
	 */
	private Keyboard letterK;
	private Keyboard symbolK;
	private Keyboard digitK;

	public KeyboardUtil(Activity act) {
		this.act = act;
	}

	/**
	 * 创建数字Keyborad
	 * @param isOrder 是否有序
	 * @return
	 */
	public Keyboard getDigitKeyboard(boolean isOrder) {
		return isOrder ? getOrderDigitKeyboard() : getUnorderDigitKeyboar();
	}

	/**
	 * 创建字母Keyborad
	 * @param isOrder 是否有序
	 * @param uppercase 是否为大写
	 * @return
	 */
	public Keyboard getLetterKeyboard(boolean isOrder, boolean uppercase) {
		return isOrder ? getOrderLetterKeyboard(uppercase) : getUnorderLetterKeyboard(uppercase);
	}

	/**
	 * 创建字符Keyborad
	 * @param isOrder 是否有序
	 * @return
	 */
	public Keyboard getSymbolKeyboard(boolean isOrder) {
		return isOrder ? getOrderSymbolKeyboard() : getUnorderSymbolKeyboard();
	}
	
	/**
	 * 获取有序的字母键盘
	 * @param uppercase 是否为大写
	 * @return
	 */
	private Keyboard getOrderLetterKeyboard(boolean uppercase){
		if(letterK != null){
			letterK = null;
		}
		// Inflating anew restores the layout's own labels and codes, which undoes any earlier
		// shuffle of the cached letter keyboard.
		letterK = new Keyboard(act, R.xml.qwerty);
		// The shift state and the shift key's pressed or normal icon both follow uppercase.
		letterK.setShifted(uppercase);
		if (uppercase) {
			letterK.getKeys().get(letterK.getShiftKeyIndex()).icon = act.getResources().getDrawable(R.drawable.sym_keyboard_shift_press);
		} else {
			letterK.getKeys().get(letterK.getShiftKeyIndex()).icon = act.getResources().getDrawable(R.drawable.sym_keyboard_shift_normal);
		}
		return letterK;
	}

	/**
	 * 获取有序的数字键盘
	 * @return
	 */
	private Keyboard getOrderDigitKeyboard(){
		if(digitK != null){
			digitK = null;
		}
		digitK =  new Keyboard(act, R.xml.digit);
		return digitK;
	}

	/**
	 * 获取有序的字符键盘
	 * @return
	 */
	private Keyboard getOrderSymbolKeyboard(){
		if(symbolK != null){
			symbolK = null;
		}
		symbolK =  new Keyboard(act, R.xml.symbol);
		return symbolK;
	}

	/**
	 * 获取乱序数字键盘
	 * @return
	 */
	private Keyboard getUnorderDigitKeyboar() {
		// Inflated only on first use; later calls reshuffle the same instance.
		if(digitK == null){
			digitK = new Keyboard(act, R.xml.digit);	
		}
		List<Keyboard.Key> keyList = digitK.getKeys();
		List<Keyboard.Key> newkeyList = new ArrayList<Keyboard.Key>();
		for (int i = 0; i < keyList.size(); i++) {
			// Only character keys are reassigned: keys without a label, and the delete, done and
			// shift keys, keep their codes.
			if(keyList.get(i).label != null && !isDeleteOrFinishOrShift(keyList.get(i).codes[0])){
				newkeyList.add(keyList.get(i));
			}
		}

		List<KeyModel> temp = KeyModel.getDigits();
		// The i-th collected key takes the i-th shuffled entry. For example, if entry 0 is "3",
		// the first digit key shows "3" and its primary code becomes 51.
		Collections.shuffle(temp); 
		for (int i = 0; i < newkeyList.size(); i++) {
			newkeyList.get(i).label = temp.get(i).getLable();
			// Only codes[0] is overwritten, because that is the code KeyboardView reports to the
			// listener as the pressed key.
			newkeyList.get(i).codes[0] = temp.get(i).getCode();
		}
		return digitK;
	}


	/**
	 * 获取乱序字母键盘
	 * @param uppercase 是否为大写
	 * @return
	 */
	private Keyboard getUnorderLetterKeyboard(boolean uppercase) {
		if(letterK == null){
			letterK =  new Keyboard(act, R.xml.qwerty);
		}
		List<Keyboard.Key> keyList = letterK.getKeys();
		List<Keyboard.Key> newkeyList = new ArrayList<Keyboard.Key>();
		for (int i = 0; i < keyList.size(); i++) {
			if(keyList.get(i).label != null && !isDeleteOrFinishOrShift(keyList.get(i).codes[0])){
				newkeyList.add(keyList.get(i));
			}
		}

		// Codes and labels stay lowercase: the shift state shows them in upper case, and SafeKeyboard
		// raises the typed letter while shift is on.
		List<KeyModel> temp = KeyModel.getLetters(false);
		Collections.shuffle(temp); 
		for (int i = 0; i < newkeyList.size(); i++) {
			newkeyList.get(i).label = temp.get(i).getLable();
			newkeyList.get(i).codes[0] = temp.get(i).getCode();
		}

		// The icon is set again on every call because the cached keyboard keeps whatever shift
		// icon it last had.
		if (uppercase) {
			letterK.getKeys().get(letterK.getShiftKeyIndex()).icon = act.getResources().getDrawable(R.drawable.sym_keyboard_shift_press);
		} else {
			letterK.getKeys().get(letterK.getShiftKeyIndex()).icon = act.getResources().getDrawable(R.drawable.sym_keyboard_shift_normal);
		}
		return letterK;
	}


	/**
	 * 获取乱序符号键盘
	 * @return
	 */
	private Keyboard getUnorderSymbolKeyboard() {
		if(symbolK == null){
			symbolK = new Keyboard(act, R.xml.symbol);
		}
		List<Keyboard.Key> keyList = symbolK.getKeys();
		List<Keyboard.Key> newkeyList = new ArrayList<Keyboard.Key>();
		for (int i = 0; i < keyList.size(); i++) {
			if(keyList.get(i).label != null && !isDeleteOrFinishOrShift(keyList.get(i).codes[0])){
				newkeyList.add(keyList.get(i));
			}
		}

		// Same reassignment as for digits, drawing from the 35 symbols.
		List<KeyModel> temp = KeyModel.getSymbols();
		Collections.shuffle(temp); 
		for (int i = 0; i < newkeyList.size(); i++) {
			newkeyList.get(i).label = temp.get(i).getLable();
			newkeyList.get(i).codes[0] = temp.get(i).getCode();
		}
		return symbolK;
	}

	/**
	 * 判断是否为删除或完成键或shift
	 * @param code
	 * @return
	 */
	private boolean isDeleteOrFinishOrShift(int code){
		// The framework's special key codes identify the function keys, which stay where the
		// layout puts them.
		return code == Keyboard.KEYCODE_DELETE || code == Keyboard.KEYCODE_DONE || code == Keyboard.KEYCODE_SHIFT;
	}

}
