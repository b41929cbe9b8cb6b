/*
 * Holds the intent extra keys that SignaturePlugin uses to pass the output path and drawing
 * options to SignatureActivity. SignatureActivity reads them back under the same keys and returns
 * the saved path under EXTRA_SIGNATURE_PATH.
 */
package com.zalnetix.signature;

public class Constant {

	/**
	 * 生成PNG的路径<br>
	 */
	public static final String EXTRA_SIGNATURE_PATH = "extra.signature.path";

	/**
	 * 让签名保存时抠出签名范围时使用的宽度<br>
	 * 
	 * 默认：10<br>
	 */
	public static final String EXTRA_SIGNATURE_OBWIDTH = "extra.signature.obwidth";

	/**
	 * 是否清除周围多出来的白边<br>
	 * 
	 * 默认：false<br>
	 */
	public static final String EXTRA_SIGNATURE_CLEAROB = "extra.signature.clearob";

	/**
	 * 是否保存时判断签名<br>
	 * 
	 * 默认：false<br>
	 */
	public static final String EXTRA_SIGNATURE_SIGN = "extra.signature.sign";

	/**
	 * 设置画笔颜色<br>
	 * 
	 * 默认：黑色<br>
	 */
	public static final String EXTRA_SIGNATURE_PAINTCOLOR = "extra.signature.paintcolor";

	/**
	 * 设置画笔大小<br>
	 * 
	 * 默认：10<br>
	 */
	public static final String EXTRA_SIGNATURE_PAINTWIDTH = "extra.signature.paintwidth";

}
