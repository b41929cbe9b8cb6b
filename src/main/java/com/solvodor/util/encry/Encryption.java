package com.solvodor.util.encry;

import com.solvodor.application.utils.UtilLog;

import java.io.UnsupportedEncodingException;

/**
 * 数据加密，解密
 *
 */

public class Encryption {
	
	/**
	 * 对称密钥
	 */
	private static String CIPHERKEY = "YOUR_16_BYTE_KEY";
	
	/**
	 * 加密
	 * @param oriStr 原始字符串
	 * @param uuid 证书使用编号
	 * @return 加密后数据
	 */
	public static String dataEncryption(String oriStr,String uuid){
		String vector = MD5.StrTo32MD5(uuid+"").substring(0, 16);//向量为uuid的MD5值前16个字符
		
		//	AES加密
		byte[] byt = AES.encrypt(oriStr, CIPHERKEY, vector);
        
		//	Base64编码
		String encryptData = Base64.encode(byt);
		
		return encryptData;
	}
	
	/**
	 * 解密
	 * @param oriStr 原始字符串，需要解密的
	 * @param uuid 证书使用编号
	 * @return 解密后数据
	 */
	public static String dataDencryption(String oriStr,String uuid){
		String vector = MD5.StrTo32MD5(uuid+"").substring(0, 16);//向量为uuid的MD5值前16个字符
		
		//Base64解码后AES解密
		String encryptData = "";
		try {
			encryptData = new String(AES.decrypt(Base64.decode(oriStr), CIPHERKEY, vector),"utf-8");
		} catch (UnsupportedEncodingException e) {
			System.out.println(e.getMessage());
		}
	
		return encryptData;
	}
	
	public static String pEncryption(String oriStr,String uuid) {
		UtilLog.i("Encryption","加密前的内容长度:"+(oriStr == null ? 0 : oriStr.length()));
		return oriStr;
	}
}
