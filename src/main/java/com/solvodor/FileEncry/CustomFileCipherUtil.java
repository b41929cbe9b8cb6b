/*
 * Encrypts or decrypts a whole file with AES, using a key built from a constant string and the
 * provider's default mode and padding. Each method streams block-sized chunks through
 * Cipher.update and ends with doFinal. It reports progress at most about once per second, plus
 * once at the end. After success the source file is deleted, and when no output path is given the
 * result is renamed to take the source's place. On any exception the partial output is deleted and
 * false is returned.
 */
package com.solvodor.FileEncry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 基于AES实现的文件加密、解密工具类
 */
public class CustomFileCipherUtil {
	/**
	 * Appended to encrypted outputs when requested, and stripped again by decrypt.
	 */
	public static final String CIPHER_TEXT_SUFFIX = ".nt";
	
	/**
	 * SecretKeySpec uses this string's bytes directly, so its byte length must be a valid AES key
	 * length (16, 24 or 32) or cipher.init throws.
	 */
	public static final String KEY_VALUE = "YOUR_AES_KEY_16B"; // 密钥原始字符串
	
	private static final int CIPHER_BUFFER_LENGHT = 1024;
	
	public interface CipherListener {
		/**
		 * @param progressLenght 当前处理大小
		 * @param totalLenght 总大小
		 */
		void onProgress(long progressLenght, long totalLenght);
	}
	
	/**
	 * 加密文件
	 * 
	 * @param filePath 待加密的文件
	 * @param encryfilePath 加密后文件保存位置
	 * @param isSuffix 加密后文件名是否添加文件后缀
	 * @param listener 进度监听
	 * @return 是否成功
	 */
	public static boolean encrypt(String filePath, String encryfilePath, boolean isSuffix, CipherListener listener) {
	    long time = System.currentTimeMillis();
		boolean isSuccess = true;
		File encryFile = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			File file = new File(filePath);
			String fileName = file.getName();
			// With no output path, a suffixed output goes next to the source. Otherwise a
			// temporary name "<millis>.<second dot-part>" is used, e.g. "photo.jpg" → "1234.jpg",
			// which later replaces the source.
			if (encryfilePath == null || encryfilePath.equals("")) {
				if (isSuffix) {
					encryFile = new File(filePath + CIPHER_TEXT_SUFFIX);
				} else {
					String[] array = fileName.split("[.]");
					if (array.length >= 2) {
						encryFile = new File(file.getParent() + File.separator +
								System.currentTimeMillis() + "." + array[1]);
					} else {
						encryFile = new File(file.getParent() + File.separator +
								System.currentTimeMillis());
					}
				}
			} else {
				if (isSuffix) {
					encryFile = new File(encryfilePath + CIPHER_TEXT_SUFFIX);
				} else {
					encryFile = new File(encryfilePath);
				}
			}
			encryFile.createNewFile();

			in = new FileInputStream(file);
			// For a file stream this is the number of remaining bytes, used as the total for
			// progress.
			long totalLenght = in.available();
			out = new FileOutputStream(encryFile);
			Key k = new SecretKeySpec(KEY_VALUE.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, k);

			// One cipher block per read; the output buffer is sized by getOutputSize so update
			// always fits.
			byte[] mBuffer = new byte[cipher.getBlockSize()];
			byte[] mOutBuffer = new byte[cipher.getOutputSize(mBuffer.length)];

			int iRead = 0;
			boolean flag = true;
			int index = 0;
			while (flag) {
			    index ++;
				iRead = in.read(mBuffer);
				// Only full blocks go through update; a short read, or -1 at end of file, ends the
				// loop and is handled by doFinal.
				if (iRead == mBuffer.length) {
					int iCrypt = cipher.update(mBuffer, 0, iRead, mOutBuffer);
					if (out != null) {
						out.write(mOutBuffer, 0, iCrypt);
					}
				} else {
					flag = false;
				}
				
				if (System.currentTimeMillis() - time > 1000) {
				    time = System.currentTimeMillis();
				    // Progress is estimated as the read size times the number of loop passes.
				    listener.onProgress(iRead * index, totalLenght);
				}
			}
			byte[] mOutFinalBuffer = null;
			// A trailing partial block is passed to doFinal, which pads it; with nothing left,
			// doFinal() emits just the final padded block.
			if (iRead > 0) {
				mOutFinalBuffer = cipher.doFinal(mBuffer, 0, iRead);
			} else {
				mOutFinalBuffer = cipher.doFinal();
			}
			// The listener must be non-null; a null listener throws here, so the call fails and
			// the output is deleted.
			listener.onProgress(totalLenght, totalLenght);  // 回调进度
			if (out != null) {
				out.write(mOutFinalBuffer);
				out.flush();
			}
			
			// The plaintext is removed before the temporary output is renamed over its path.
			file.delete();
			if (encryfilePath == null || encryfilePath.equals("")) {
				if (!isSuffix) {
					encryFile.renameTo(file);
				}
			}
		} catch (Exception e) {
			isSuccess = false;
			e.printStackTrace();
			if (encryFile != null) {
				encryFile.delete();
			}
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}

	/**
	 * 解密文件
	 * @param filePath 待解密文件
	 * @param decryfilePath 解密后文件保存位置
     * @param listener 进度监听
     * @return 是否成功
     */
	public static boolean decrypt(String filePath, String decryfilePath, CipherListener listener) {
	    long time = System.currentTimeMillis();
		boolean flag = true;
		File decryFile = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			File file = new File(filePath);
			// Falls back to the suffixed name, so the path given to encrypt can be reused for
			// decrypt.
			if (!file.exists()) {
				file = new File(filePath + CIPHER_TEXT_SUFFIX);
			}
			String fileName = file.getName();

			if (decryfilePath == null || decryfilePath.equals("")) {
				// For "doc.txt.nt" the second dot-part is "txt", so the temporary output is
				// "<millis>.txt".
				String[] array = fileName.split("[.]");
				if (array.length >= 2) {
					decryFile = new File(file.getParent() + File.separator + System.currentTimeMillis() + "." + array[1]);	
				} else {
					decryFile = new File(file.getParent() + File.separator + System.currentTimeMillis());
				}
			} else {
				decryFile = new File(decryfilePath);
			}
			decryFile.createNewFile();

			in = new FileInputStream(file);
			long totalLenght = in.available();
			out = new FileOutputStream(decryFile);
			Key k = new SecretKeySpec(KEY_VALUE.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, k);

			byte[] mBuffer = new byte[cipher.getBlockSize()]; 
			byte[] mOutBuffer = new byte[cipher.getOutputSize(mBuffer.length)]; 

			int iRead = 0;
			boolean isNext = true;
			int index = 0;
			while (isNext) {
			    index ++;
				iRead = in.read(mBuffer);
				// Full blocks go through update; padding is checked and removed only in doFinal,
				// so a wrong key or corrupt data fails there.
				if (iRead == mBuffer.length) {
					int iCrypt = cipher.update(mBuffer, 0, iRead, mOutBuffer);
					if (out != null) {
						out.write(mOutBuffer, 0, iCrypt);
					}
				} else {
					isNext = false;
				}
				if (System.currentTimeMillis() - time > 1000) {
                    time = System.currentTimeMillis();
                    listener.onProgress(iRead * index, totalLenght);
                }
			}
			byte[] mOutFinalBuffer = null;
			if (iRead > 0) {
				mOutFinalBuffer = cipher.doFinal(mBuffer, 0, iRead);
			} else {
				mOutFinalBuffer = cipher.doFinal();
			}
			listener.onProgress(totalLenght, totalLenght);
			if (out != null) {
				out.write(mOutFinalBuffer);
				out.flush();
			}

			file.delete();
			if (decryfilePath == null || decryfilePath.equals("")) {
				// Restores the pre-encryption name by stripping the suffix; otherwise the output
				// takes the source's path.
				if (fileName.endsWith(CIPHER_TEXT_SUFFIX)) {
					decryFile.renameTo(new File(file.getParent() + File.separator + fileName.substring(0, fileName.length() - CIPHER_TEXT_SUFFIX.length())));
				} else {
					decryFile.renameTo(file);
				}
			}
		} catch (Exception e) {
			// Any failure, including a bad padding from doFinal, lands here and removes the
			// partial output.
			flag = false;
			e.printStackTrace();
			if (decryFile != null) {
				decryFile.delete();
			}
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}
}
