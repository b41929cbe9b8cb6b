package com.solvodor.util.encry;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding加解密
 *
 */
public class AES {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	/**
	 * 加密
	 * @param content 明文(UTF-8)
	 * @param key 16字节密钥
	 * @param iv 16字节向量
	 * @return 密文
	 */
	public static byte[] encrypt(String content, String key, String iv) {
		try {
			return cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(content.getBytes("utf-8"));
		} catch (GeneralSecurityException | UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * 解密
	 * @param content 密文
	 * @param key 16字节密钥
	 * @param iv 16字节向量
	 * @return 明文字节
	 * @throws IllegalArgumentException 密文无法解密时
	 */
	public static byte[] decrypt(byte[] content, String key, String iv) {
		try {
			return cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(content);
		} catch (GeneralSecurityException | UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static Cipher cipher(int mode, String key, String iv) throws GeneralSecurityException, UnsupportedEncodingException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(key.getBytes("utf-8"), "AES"), new IvParameterSpec(iv.getBytes("utf-8")));
		return cipher;
	}
}
