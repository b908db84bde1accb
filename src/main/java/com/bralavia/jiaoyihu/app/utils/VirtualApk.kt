/*
 * Guesses whether the app runs inside an app-cloning or multi-instance container. Three checks are
 * ORed, each stopping at its first hit: a cache path holding "/data/user" more than once, a known
 * cloner package name in any line of /proc/self/maps, or such a name in the files directory path.
 * Short-circuiting means the path check runs first, and the maps file is read only when it fails.
 */
package com.bralavia.jiaoyihu.app.utils

import android.content.Context
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException

object VirtualApk {
    private val virtualPkgs = arrayOf(
        "com.bly.dkplat", // 多开分身
        "com.by.chaos", // 太极
        "com.lbe.parallel", // 平行空间
        "com.excelliance.dualaid", // 双开助手
        "com.lody.virtual", // VA
        "com.qihoo.magic", // 360分身大师
        "com.excean.gspace", // glspace
        "com.tencent.mobileqqks" //快手应用分身
    )

    fun checkVirtualApk(context: Context): Boolean {
        return (checkPrivatePath(context)
                    || checkByMultiApkPackageName()
                    || checkByPrivateFilePath(context) //检测通过文件路径
            )
    }


    private fun checkPrivatePath(context: Context): Boolean {
        val localFile: File = context.cacheDir
        val str: String = localFile.absolutePath
        // A normal "/data/user/0/pkg/cache" splits into 2 parts; a path nested under another app's
        // data, such as "/data/user/0/host/x/data/user/0/pkg/cache", gives 3 and returns true.
        val multiUserWords: List<String> = str.split("/data/user")
        //路径中多次出现/data/user时视为运行在多开环境
        return multiUserWords.size > 2
    }

    /**
     * 根据当前进程的内存映射中是否包含虚拟应用的包名
     */
    private fun checkByMultiApkPackageName(): Boolean {
        var mReader: BufferedReader? = null
        try {
            mReader = BufferedReader(FileReader("/proc/self/maps"))
            var line = ""
            // Reads until readLine returns null; a read error is printed and the method then
            // returns false.
            while ((mReader.readLine()?.also { line = it }) != null) {
                for (pkg in virtualPkgs) {
                    if (line.contains(pkg)) {
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                mReader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return false
    }

    /**
     * 根据私有文件目录路径中是否包含虚拟应用的包名
     */
    private fun checkByPrivateFilePath(context: Context): Boolean {
        val filePath: String = context.filesDir.path
        // Plain substring match, so any path that merely contains one of these names also counts.
        for (pkg in virtualPkgs) {
            if (filePath.contains(pkg)) {
                return true
            }
        }
        return false
    }
}
