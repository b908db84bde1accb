package com.norleno.basic.lib.utils.global.func

import java.security.Key

import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

fun desEncrypt(byteArray: ByteArray, password: String): ByteArray {
    val cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")
    val desKeySpec = DESKeySpec(password.toByteArray())
    val secretKeyFactory = SecretKeyFactory.getInstance("DES")
    val secretKey = secretKeyFactory.generateSecret(desKeySpec)
    val iv = IvParameterSpec(password.toByteArray())
    cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv)
    return cipher.doFinal(byteArray)
}

fun desEncrypt(text: String, password: String): ByteArray {
    return desEncrypt(text.toByteArray(), password)
}

fun desDecrypt(byteArray: ByteArray, password: String): ByteArray {
    val cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")
    val desKeySpec = DESKeySpec(password.toByteArray())
    val secretKeyFactory = SecretKeyFactory.getInstance("DES")
    val secretKey = secretKeyFactory.generateSecret(desKeySpec)
    val iv = IvParameterSpec(password.toByteArray())
    cipher.init(Cipher.DECRYPT_MODE, secretKey, iv)
    return cipher.doFinal(byteArray)
}

fun desDecrypt(text: String, password: String): ByteArray {
    return desDecrypt(text.toByteArray(), password)
}

fun aesEncrypt(byteArray: ByteArray, password: String): ByteArray {
    val cipher = Cipher.getInstance("AES")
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

fun aesDecrypt(text: String, password: String): ByteArray {
    return aesDecrypt(text.toByteArray(), password)
}

fun rsaEncrypt(byteArray: ByteArray, key: Key): ByteArray {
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

fun rsaDecrypt(text: String, key: Key): ByteArray {
    return rsaDecrypt(text.toByteArray(), key)
}
