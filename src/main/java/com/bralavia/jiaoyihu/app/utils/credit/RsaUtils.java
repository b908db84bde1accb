/*
 * Turns Base64 key text into an RSA PublicKey and encrypts bytes with it under PKCS#1 v1.5
 * padding. Both methods return null on failure, and passing a null key to encryptData also ends in
 * null.
 */
package com.bralavia.jiaoyihu.app.utils.credit;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtils {
	private static String RSA = "RSA";
	private static String RSA_PKCS1 = "RSA/ECB/PKCS1Padding";
	
	public static String pubkey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA2ou++k9AFgIxuwcn0hbe\n" +
			"tSqEh5m/UUJmNJwgDgxGuuz0YNspkcmKbYW+un3arN8XUkd1ndheJW4xkmsKvb29\n" +
			"wO857V4U1sdI7bSgykl7zAkPw+CCiEONoHQdxPA/VGQ/f85NgGkYXvDJsOrU/0c6\n" +
			"EPCu43owtgkpGGuVzjT3lt1qrsSHAROotMaZ8gX9LlfR1I3m6ltuNbvBGa0ugMnf\n" +
			"+8rC96ydI+Bsb/2+7TCCdeMTf0NSp3kH4wzMWBRwqhGDGio3c3DTdVlodAmfk/Gd\n" +
			"jdaEWKnCuqeZyjgNt7KqVRyWyhpsG1bXcv6YBV4EQ2uJCrmBF2a/n2Hm+01tcQza\n" +
			"CwIDAQAB";

	/**
	 * RSA  加密
	 * @param data
	 * @param pubKey
	 * @return 加密结果，失败时为null
	 */
	public static byte[] encryptData(byte[] data, PublicKey pubKey) {
		// The padding adds at least 11 bytes, so a 256-byte modulus allows at most 245 bytes of
		// data. Longer input throws, prints a stack trace and ends in null.
		try {
			Cipher cipher = Cipher.getInstance(RSA_PKCS1);
			cipher.init(Cipher.ENCRYPT_MODE, pubKey);
			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 创建RSA 公钥
	 * @param keyValue
	 * @return 公钥，失败时为null
	 */
	public static PublicKey loadPublicKey(String keyValue) {
		try {
			// Bad Base64, or a key that isn't X.509-encoded RSA, makes this throw and return null.
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(
					Base64.decode(keyValue, Base64.DEFAULT));
			KeyFactory keyFactory = KeyFactory.getInstance(RSA);
			return keyFactory.generatePublic(keySpec);
		} catch (Exception e) {
		}
		return null;
	}
}
