/*
 * Hashes bytes or UTF-8 text with MD5, SHA-1 or SHA-256 and returns each digest as lowercase hex,
 * two characters per byte.
 */
package com.norleno.basic.lib.utils.global.func

import java.security.MessageDigest

fun toHex(byteArray: ByteArray): String {
    val stringBuffer = StringBuffer()
    byteArray.forEach {
        // Masking with 0xFF turns the signed byte into 0..255, so -1 becomes "ff" rather than
        // "ffffffff"; 10 gives "a", which the check below pads to "0a".
        var hex = Integer.toHexString(it.toInt() and 0xFF)
        if (hex.length < 2) {
            hex = "0" + hex
        }
        stringBuffer.append(hex)
    }
    return stringBuffer.toString()
}

fun md5(byteArray: ByteArray): String = toHex(MessageDigest.getInstance("MD5").digest(byteArray))

fun md5(text: String) = md5(text.toByteArray())

fun sha1(byteArray: ByteArray): String = toHex(MessageDigest.getInstance("SHA1").digest(byteArray))

fun sha1(text: String) = toHex(MessageDigest.getInstance("SHA-1").digest(text.toByteArray()))

fun sha256(byteArray: ByteArray): String = toHex(MessageDigest.getInstance("SHA-256").digest(byteArray))

fun sha256(text: String) = sha256(text.toByteArray())
