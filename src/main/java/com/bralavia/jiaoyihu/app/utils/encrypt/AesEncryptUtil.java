/*
 * Encrypts strings with AES/CBC/PKCS5Padding and returns Base64 text; decrypt reverses this. The
 * key is made from the password's raw bytes, and one fixed IV is used. Null or empty content
 * passes through both methods unchanged. Encryption failures throw IllegalStateException, whereas
 * decryption failures return the input, so decrypting with a wrong key gives back the Base64
 * ciphertext itself.
 */
package com.bralavia.jiaoyihu.app.utils.encrypt;

import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * @Description Aes对称加密算法
 *  AES + CBC模式(Cipher Block Chaining)，固定偏移量IV
 */
public class AesEncryptUtil {

    /**
     * The 16 digit characters give 16 bytes under an ASCII-compatible default charset, which is
     * the IV length AES-CBC needs. The same IV is used for every call in both directions.
     */
    private static final byte[] ivBytes = "0102030405060708".getBytes();

    /**
     * @Description 加密
     * @param content  需要加密的内容
     * @param password 加密密码
     */
    public static String encrypt(String password, String content) {
        if (content == null || content.length() == 0) {
            return content;
        }
        try {
            SecretKeySpec secretKey = generateKey(password);
            //"算法/模式/补码方式"
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            //选择ECB模式的话不需要initVector
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            //选择完模式之后就完成了对Cipher的初始化过程，调用其中的init()方法。
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            //method描述：按单部分操作加密或解密数据，或者结束一个多部分操作。数据将被加密或解密,具体取决于初始化为加密还是解密模式。
            byte[] encrypted = cipher.doFinal(content.getBytes());
            // Ciphertext is padded up to whole 16-byte blocks, so a 5-byte string encrypts to 16
            // bytes, which become 24 characters of Base64.
            return Base64.getEncoder().encodeToString(encrypted);
        } catch (Exception e) {
            throw new IllegalStateException("AES encryption failed", e);
        }
    }

    /**
     * @Description 解密
     * @param content  待解密内容
     * @param password 解密密钥
     */
    public static String decrypt(String password, String content) {
        if (content == null || content.length() == 0) {
            return content;
        }
        try {
            SecretKeySpec secretKey = generateKey(password);
            //"算法/模式/补码方式"
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            //选择ECB模式的话不需要initVector
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            //选择完模式之后就完成了对Cipher的初始化过程，调用其中的init()方法。
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            byte[] encrypted = Base64.getDecoder().decode(content);
            //method描述：按单部分操作加密或解密数据，或者结束一个多部分操作。数据将被加密或解密,具体取决于初始化为加密还是解密模式。
            byte[] original = cipher.doFinal(encrypted);
            return new String(original);
        } catch (Exception e) {
            return content;
        }
    }

    /**
     * @Description 使用password生成规则根据password 生成密钥,
     */
    private static SecretKeySpec generateKey(String password) throws NoSuchAlgorithmException {
        // The password bytes become the key with no hashing, so they must be 16, 24 or 32 bytes
        // long. For example, an 8-character ASCII password makes cipher.init throw.
        return new SecretKeySpec(password.getBytes(), "AES");
    }
}
