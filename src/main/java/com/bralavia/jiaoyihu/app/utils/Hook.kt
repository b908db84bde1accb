/*
 * Reports whether the process seems to run under a hooking or root environment, using three
 * independent checks: installed package names, class and method names on the current call stack,
 * and library paths mapped into the process as listed in /proc/<pid>/maps. hasHook logs each
 * check's result and then returns true when any check is true. In that return expression the
 * checks run a second time and stop at the first true.
 */
package com.bralavia.jiaoyihu.app.utils

import android.content.Context
import android.content.pm.PackageInfo
import com.norleno.basic.lib.utils.global.func.logE
import java.io.BufferedReader
import java.io.FileReader
import java.util.Locale

object Hook {

    fun hasHook(context: Context): Boolean {
        logE("isHookAvailable:${isHookAvailable(context)}","HomeActivity")
        logE("findHookStack:${findHookStack()}","HomeActivity")
        logE("findHookAppFile:${findHookAppFile()}","HomeActivity")

        return isHookAvailable(context) || findHookStack() || findHookAppFile()
    }

    /**
     * Throws and catches an exception only to capture the current thread's stack, then scans its
     * frames against fixed class and method names and lowercase substrings.
     */
    private fun findHookStack(): Boolean {
        try {
            // 抛出异常
            throw java.lang.Exception("******")
        } catch (e: java.lang.Exception) {
            // 获取异常堆栈
            val stackElements: Array<StackTraceElement> = e.stackTrace
            var xposedBridgeCount = 0
            for (stackElement in stackElements) {
                try {
                    val clazzName: String = stackElement.className
                    val methodName: String = stackElement.methodName
                    // A single frame from this class is ignored; only the second one found counts
                    // as a hit.
                    if (clazzName == "com.android.internal.os.ZygoteInit") {
                        ++xposedBridgeCount
                        if (xposedBridgeCount >= 2) {
                            return true
                        }
                    }
                    if (clazzName == "com.saurik.substrate.MS\$2" && methodName == "invoked") {
                        return true
                    }
                    if (clazzName == "de.robv.android.xposed.XposedBridge" && methodName == "main") {
                        return true
                    }
                    if (clazzName == "de.robv.android.xposed.XposedBridge" && methodName == "handleHookedMethod") {
                        return true
                    }
                    // Substring tests are case-insensitive because the names are lowercased first.
                    if (clazzName.lowercase(Locale.getDefault()).contains("xposed")) {
                        return true
                    }
                    if (clazzName.lowercase(Locale.getDefault()).contains("magisk")) {
                        return true
                    }
                    if (methodName.lowercase(Locale.getDefault()).contains("xposed")) {
                        return true
                    }
                    if (methodName.lowercase(Locale.getDefault()).contains("magisk")) {
                        return true
                    }
                } catch (ee: java.lang.Exception) {
                    // A failure while reading one frame skips only that frame, and the scan goes
                    // on.
                    ee.printStackTrace()
                }
            }
        }
        return false
    }

    private fun findHookAppFile(): Boolean {
        try {
            val libs = HashSet<String>()
            // Each maps line ends with the mapped path after its last space; only .so and .jar
            // paths are kept, and a set keeps each one once.
            val mapsFilename = "/proc/" + android.os.Process.myPid() + "/maps"
            val reader = BufferedReader(FileReader(mapsFilename))
            while (true) {
                val line = reader.readLine() ?: break
                if (line.endsWith(".so") || line.endsWith(".jar")) {
                    // For a line ending in " /system/lib/libc.so", n points at that last space, so
                    // the stored entry is "/system/lib/libc.so".
                    val n = line.lastIndexOf(" ")
                    libs.add(line.substring(n + 1))
                }
            }
            reader.close()
            for (lib in libs) {
                if (lib.contains("com.saurik.substrate")) {
                    return true
                }
                if (lib.contains("XposedBridge.jar")) {
                    return true
                }
            }
        } catch (e: java.lang.Exception) {
            // Any read error is printed and counts as no hit, so this check returns false.
            e.printStackTrace()
        }
        return false
    }

    /**
     * 判断手机是否安装Root和Xposed
     *
     * @param context
     * @return true表示有安装，false表示木有安装
     */
    private fun isHookAvailable(context: Context): Boolean {
        // Only the packages this app is allowed to see are listed, and flag 0 asks for no extra
        // package details.
        val packages: List<PackageInfo>? = context.packageManager.getInstalledPackages(0)
        if (packages != null) {
            var i = 0
            val size = packages.size
            while (i < size) {
                // Lowercased with the default locale so the match is case-insensitive; the first
                // matching package is logged and ends the scan.
                val pn: String = packages[i].packageName.lowercase(Locale.getDefault())
                if (pn.contains("xposed")) {
                    logE("pn:$pn","HomeActivity")
                    return true
                } else if (pn.contains("magisk")) {
                    logE("pn:$pn","HomeActivity")
                    return true
                } else if (pn.contains("vmos")) {
                    logE("pn:$pn","HomeActivity")
                    return true
                } else if (pn.contains("com.f1player")) {
                    logE("pn:$pn","HomeActivity")
                    return true
                }  else if (pn.contains("com.tencent.mobileqqks")) {
                    logE("pn:$pn","HomeActivity")
                    return true
                } else if (pn.contains("com.excelliance.dualaid")) {
                    logE("pn:$pn","HomeActivity")
                    return true
                }
                i++
            }
        }
        return false
    }

}
