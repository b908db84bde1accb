/*
 * Encrypts and decrypts byte arrays with DES, AES or RSA, each in a single doFinal call on a new
 * Cipher. The String overloads of encrypt take the text as UTF-8 bytes and return raw ciphertext.
 * The String overloads of decrypt expect Base64 text instead. To round-trip through the String
 * path, a caller must Base64-encode the encrypt output.
 */
package com.norleno.basic.lib.utils.global.func

import android.util.Base64
import java.security.Key

import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

fun desEncrypt(byteArray: ByteArray, password: String): ByteArray {
    val cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")
    // DESKeySpec uses the first 8 password bytes and throws InvalidKeyException if there are fewer
    // than 8; the IV below needs the same 8.
    val desKeySpec = DESKeySpec(password.toByteArray())
    val secretKeyFactory = SecretKeyFactory.getInstance("DES")
    val secretKey = secretKeyFactory.generateSecret(desKeySpec)
    // DES takes an 8-byte IV: the first 8 bytes of the password, as DESKeySpec takes for the key.
    val iv = IvParameterSpec(password.toByteArray(), 0, 8)
    cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv)
    return cipher.doFinal(byteArray)
}

fun desEncrypt(text: String, password: String): ByteArray {
    return desEncrypt(text.toByteArray(), password)
}

/**
 * Needs the same password as desEncrypt, since both the key and the IV come from it; a wrong
 * password usually fails in doFinal with BadPaddingException.
 */
fun desDecrypt(byteArray: ByteArray, password: String): ByteArray {
    val cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")
    val desKeySpec = DESKeySpec(password.toByteArray())
    val secretKeyFactory = SecretKeyFactory.getInstance("DES")
    val secretKey = secretKeyFactory.generateSecret(desKeySpec)
    val iv = IvParameterSpec(password.toByteArray(), 0, 8)
    cipher.init(Cipher.DECRYPT_MODE, secretKey, iv)
    return cipher.doFinal(byteArray)
}

/** text is the ciphertext in Base64. */
fun desDecrypt(text: String, password: String): ByteArray {
    return desDecrypt(Base64.decode(text, Base64.DEFAULT), password)
}

fun aesEncrypt(byteArray: ByteArray, password: String): ByteArray {
    // Only the algorithm name is given, so the provider's default mode and padding apply;
    // aesDecrypt asks for the same name and so gets the same defaults.
    val cipher = Cipher.getInstance("AES")
    // The password bytes are the raw key, so their UTF-8 length must be 16, 24 or 32, or init
    // throws InvalidKeyException; for example, "0123456789abcdef" gives a 16-byte key.
    cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(password.toByteArray(), "AES"))
    return cipher.doFinal(byteArray)
}

fun aesEncrypt(text: String, password: String): ByteArray {
    return aesEncrypt(text.toByteArray(), password)
}

fun aesDecrypt(byteArray: ByteArray, password: String): ByteArray {
    val cipher = Cipher.getInstance("AES")
    cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(password.toByteArray(), "AES"))
    return cipher.doFinal(byteArray)
}

/** text is the ciphertext in Base64. */
fun aesDecrypt(text: String, password: String): ByteArray {
    return aesDecrypt(Base64.decode(text, Base64.DEFAULT), password)
}

fun rsaEncrypt(byteArray: ByteArray, key: Key): ByteArray {
    // The key may be public or private, and rsaDecrypt needs the other key of the pair. The whole
    // input goes through one doFinal call, so it must fit one RSA block: at most the modulus size
    // (256 bytes for a 2048-bit key), minus any padding overhead.
    val cipher = Cipher.getInstance("RSA")
    cipher.init(Cipher.ENCRYPT_MODE, key)
    return cipher.doFinal(byteArray)
}

fun rsaEncrypt(text: String, key: Key): ByteArray {
    return rsaEncrypt(text.toByteArray(), key)
}

fun rsaDecrypt(byteArray: ByteArray, key: Key): ByteArray {
    val cipher = Cipher.getInstance("RSA")
    cipher.init(Cipher.DECRYPT_MODE, key)
    return cipher.doFinal(byteArray)
}

/** text is the ciphertext in Base64. */
fun rsaDecrypt(text: String, key: Key): ByteArray {
    return rsaDecrypt(Base64.decode(text, Base64.DEFAULT), key)
}
