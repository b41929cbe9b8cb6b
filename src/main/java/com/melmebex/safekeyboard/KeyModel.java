/*
 * Pairs a key's character code with the label shown on the key, and builds the letter, digit and
 * symbol sets that the shuffled keyboards draw from. Each factory builds a new list on every call,
 * so a caller may shuffle its list without affecting later calls.
 */
package com.melmebex.safekeyboard;

import java.util.ArrayList;

public class KeyModel {
	
	/**
	 * Character value the key types; KeyboardUtil writes it into the key's primary code, and
	 * SafeKeyboard casts that code back to a char.
	 */
	private Integer code;
	private String lable;
	
	public KeyModel(Integer code, String lable){
		this.code = code;
		this.lable = lable;
	}

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public String getLable() {
		return lable;
	}

	public void setLable(String lable) {
		this.lable = lable;
	}
	
	/**
	 * Builds 26 letters whose codes equal their character values: index 0 gives 97 with "a", or 65
	 * with "A" when isUpper is true.
	 */
	public static ArrayList<KeyModel> getLetters(boolean isUpper){
		ArrayList<KeyModel> list = new ArrayList<KeyModel>();
		String[] lable = {"a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z"};
		for(int i = 0; i < 26; i++){
			if(isUpper){
				list.add(new KeyModel(i + 65, lable[i].toUpperCase()));
			}else{
				list.add(new KeyModel(i + 97, lable[i]));
			}
		}
		return list;
	}

	/**
	 * Returns 35 symbols whose codes are the Unicode values of their labels, such as 8364 for the
	 * euro sign. The order is fixed here, and callers shuffle it.
	 */
	public static ArrayList<KeyModel> getSymbols() {
		ArrayList<KeyModel> list = new ArrayList<KeyModel>();
		list.add(new KeyModel(91, "["));
		list.add(new KeyModel(93, "]"));
		list.add(new KeyModel(123, "{"));
		list.add(new KeyModel(125, "}"));
		list.add(new KeyModel(35, "#"));
		list.add(new KeyModel(37, "%"));
		list.add(new KeyModel(94, "^"));
		list.add(new KeyModel(42, "*"));
		list.add(new KeyModel(43, "+"));
		list.add(new KeyModel(61, "="));
		list.add(new KeyModel(95, "_"));
		list.add(new KeyModel(45, "-"));
		list.add(new KeyModel(47, "/"));
		list.add(new KeyModel(58, ":"));
		list.add(new KeyModel(59, ";"));
		list.add(new KeyModel(40, "("));
		list.add(new KeyModel(41, ")"));
		list.add(new KeyModel(36, "$"));
		list.add(new KeyModel(38, "&"));
		list.add(new KeyModel(64, "@"));
		list.add(new KeyModel(46, "."));
		list.add(new KeyModel(44, ","));
		list.add(new KeyModel(63, "?"));
		list.add(new KeyModel(33, "!"));
		list.add(new KeyModel(39, "'"));
		list.add(new KeyModel(92, "\\"));
		list.add(new KeyModel(124, "|"));
		list.add(new KeyModel(126, "~"));
		list.add(new KeyModel(96, "`"));
		list.add(new KeyModel(60, "<"));
		list.add(new KeyModel(62, ">"));
		list.add(new KeyModel(8364, "€"));
		list.add(new KeyModel(163, "£"));
		list.add(new KeyModel(165, "¥"));
		list.add(new KeyModel(34, "\""));
		return list;
	}

	/**
	 * Digits 0 to 9 get codes 48 to 57, so digit 7 gets code 55 and label "7".
	 */
	public static ArrayList<KeyModel> getDigits(){
		ArrayList<KeyModel> list = new ArrayList<KeyModel>();
		for(int i = 0; i < 10; i++){
			list.add(new KeyModel(i + 48, "" + i));
		}
		return list;
	}
}
