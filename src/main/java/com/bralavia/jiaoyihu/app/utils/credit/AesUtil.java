/*
 * Encrypts bytes with AES in CBC mode using a key and IV supplied by the caller, and reports any
 * failure as a null result.
 */
package com.bralavia.jiaoyihu.app.utils.credit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密方法
 * 
 */
public class AesUtil {
	private static final String AES = "AES";
	private static final String CBC_PKCS5_PADDING = "AES/CBC/PKCS5Padding";
	private static final String CBC_PKCS7_PADDING = "AES/CBC/PKCS7Padding";

	private static final String SHA1PRNG = "SHA1PRNG";
	private static final String HEX = "0123456789ABCDEF";

	/**
	 * AES加密
	 * 
	 * @param byteKey
	 *            密钥
	 * @param textIv
	 *            IV
	 * @param src
	 *            需要加密的内容
	 * @return 加密结果，失败时为null
	 */
	public static byte[] encrypt(byte[] byteKey, byte[] textIv, byte[] src) {
		// The key must be 16, 24 or 32 bytes long and the IV 16 bytes. Otherwise init throws, and
		// the empty catch turns that, like any other error, into null, so callers must check the
		// result.
		try {
			SecretKeySpec secretKey = new SecretKeySpec(byteKey, AES);
			Cipher cipher = Cipher.getInstance(CBC_PKCS7_PADDING);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(textIv));
			return cipher.doFinal(src);
		} catch (Exception e) {
		}
		return null;
	}

	private static void appendHex(StringBuffer sb, byte b) {
	}
}
