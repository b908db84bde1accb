package com.bralavia.jiaoyihu.app.utils

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

/**
 * 文件操作类
 */

object SFile {
    /**
     * 文件拷贝
     */
    fun copy(source: File?, target: File?): Boolean {
        var input: FileInputStream? = null
        var out: FileOutputStream? = null
        try {
            input = FileInputStream(source)
            out = FileOutputStream(target)
            // Copies in 1 KB chunks; read returns -1 at end of file, which ends the loop. Returns
            // false when the copy failed.
            val buffer = ByteArray(1024)
            var length = input.read(buffer)
            while (length > 0) {
                out.write(buffer, 0, length)
                length = input.read(buffer)
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        } finally {
            try {
                input?.close()
                out?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }
}
