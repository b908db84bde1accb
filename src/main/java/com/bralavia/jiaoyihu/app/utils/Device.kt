/*
 * Collects device, app and process details. state() writes one JSON object from Build fields,
 * Network, Apk, SidStore, SP and the readers here, which read the first line of /proc/cpuinfo or
 * call android.os.SystemProperties by reflection. The readers used by state() catch Throwable and
 * return an empty string. exec feeds a command to a sh process and gathers its output with
 * getStrFromBufferInputStream, and getStatusBarHeight looks up a platform dimension.
 */
package com.bralavia.jiaoyihu.app.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import android.text.TextUtils
import com.bralavia.jiaoyihu.app.repo.store.SidStore
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.IOException
import org.json.JSONStringer

@SuppressLint("PrivateApi, HardwareIds")
object Device {
    /**
     * 设备状态
     */
    fun state(): String {
        val json = JSONStringer()
        // Each value call must follow its own key call; JSONStringer throws JSONException for a
        // value without a key inside an object.
        json.`object`()
        json.key("dt").value(Build.DEVICE)
        json.key("nt").value(Network.state())
        json.key("vc").value(Apk.versionCode())
        json.key("vn").value(Apk.versionName())
        json.key("sv").value(Build.VERSION.RELEASE)
        json.key("packageName").value(Apk.packageName())
        json.key("sid").value(SidStore.getInstance().sid1())
        json.key("sid2").value(SidStore.getInstance().sid2())
        json.key("sid3").value(SidStore.getInstance().sid3())
        json.key("cpu").value(cpuName())
        json.key("hardware").value(hardware())
        json.key("devicesId").value(SP.read("DEVICE_ID", ""))
        json.key("product_cpu_abi").value(productCpuAbi())
        json.key("cpu_abi").value(android.os.Build.CPU_ABI)
        json.key("terminalType").value(2L)
        json.key("apiVersion").value(103)
        json.endObject()
        return json.toString()
    }

    fun cpuName(): String {
        // Only the first line of /proc/cpuinfo is split on a colon plus whitespace, and element 1
        // is kept: "processor\t: 0" gives "0". With no limit, text after a second separator is
        // dropped, and a line without one makes [1] throw, which is caught as "".
        return try {
            (BufferedReader(FileReader("/proc/cpuinfo")).use { it.readLine() }.split(":\\s+".toRegex())
                .toTypedArray())[1]
        } catch (e: Throwable) {
            ""
        }
    }

    @SuppressLint("PrivateApi")
    fun hardware(): String {
        try {
            // Reads through the hidden SystemProperties.get(key, default) found by reflection;
            // invoke ignores the receiver because the method is static. An unset property yields
            // "unknown", while any reflection failure yields "".
            val clz = Class.forName("android.os.SystemProperties")
            val getMethod = clz.getMethod("get", String::class.java, String::class.java)
            return getMethod.invoke(clz, "ro.hardware", "unknown") as String
        }catch (e: Throwable) {
            return ""
        }
    }

    @SuppressLint("PrivateApi")
    fun productCpuAbi(): String {
        // Same lookup as hardware(), for ro.product.cpu.abi.
        try {
            val clz = Class.forName("android.os.SystemProperties")
            val getMethod = clz.getMethod("get", String::class.java, String::class.java)
            return getMethod.invoke(clz, "ro.product.cpu.abi", "unknown") as String
        } catch (e: Throwable) {
            return ""
        }
    }

    /**
     * process info
     */
    fun processId(): Int {
        return android.os.Process.myPid()
    }

    @Throws(IOException::class)
    fun processName(): String {
        // Reads /proc/<pid>/cmdline for this process; IOException is left to the caller.
        val reader = BufferedReader(FileReader("/proc/${processId()}/cmdline"))
        return reader.use {
            var name: String? = it.readLine()
            if (!TextUtils.isEmpty(name)) {
                // cmdline pads the name with NUL characters, which Kotlin's trim() keeps.
                name = name!!.trim { it <= ' ' }
            }
            // An empty file makes readLine return null, so this throws NullPointerException.
            name!!
        }
    }

    /**
     * 反射SystemProperties获取信息
     */
    @SuppressLint("PrivateApi")
    fun getProperty(propName: String?): String {
        try {
            val spClz = Class.forName("android.os.SystemProperties")
            // The one-argument get is used here, so no default is supplied; a null return or any
            // failure gives "".
            val method = spClz.getMethod("get", String::class.java)
            val ret = method.invoke(null, propName) ?: return ""
            return ret as String
        } catch (e: Throwable) {
        }
        return ""
    }

    /**
     * 获取设备CPU平台类型
     */
    @SuppressLint("PrivateApi")
    fun getProductCpu(): String {
        var model: String = ""
        try {
            val clz = Class.forName("android.os.SystemProperties")
            val getMethod = clz.getMethod("get", String::class.java, String::class.java)
            // Same value as productCpuAbi(), but only Exception is caught and its stack trace
            // printed; model stays "" on failure.
            model = getMethod.invoke(clz, "ro.product.cpu.abi", "unknown") as String
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return model
    }

    /**
     * 读取cpu硬件类型 可以通过 /proc/cpuinfo 获取到。
     */
    fun getCpuName(): String {
        var name = ""
        try {
            val line = BufferedReader(FileReader("/proc/cpuinfo")).use { it.readLine() }
            // Limit 2 keeps everything after the first separator: "model : a: b" gives "a: b". A
            // first line without a colon and whitespace makes [1] throw
            // ArrayIndexOutOfBoundsException, which the IO catches do not handle.
            name = line.split(":\\s+".toRegex(), 2).toTypedArray()[1]
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return name
    }

    /**
     * 执行命令，并返回结果
     * @param command - linux shell命令
     */
    fun exec(command: String): String? {
        var result: String? = null
        var outputStream: BufferedOutputStream? = null
        var inputStream: BufferedInputStream? = null
        var process: Process? = null
        try {
            // The command is written to the stdin of "sh", so the whole string is interpreted by
            // the shell. Closing stdin lets sh reach end of input and exit, which waitFor relies
            // on. Output is read before waiting, so a full pipe cannot stall the shell. Any
            // exception leaves the result null.
            process = Runtime.getRuntime().exec("sh") // 打开一个linux shell环境
            outputStream = BufferedOutputStream(process.outputStream)
            inputStream = BufferedInputStream(process.inputStream)
            val bytes = command.toByteArray()
            outputStream.write(bytes)
            // The newline ends the command line so sh executes it.
            outputStream.write('\n'.code)
            outputStream.flush()// 执行命令
            outputStream.close()
            result = getStrFromBufferInputStream(inputStream)
            process.waitFor() //等待命令结束
        } catch (e: Exception) {
        } finally {
            // The streams are closed again here so they are released when an exception skipped the
            // normal path; destroy ends sh if it is still running.
            try {
                outputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            if (process != null) {
                process.destroy()
            }
        }
        return result
    }

    /**
     * 读取命令执行后的输入流，得到String类型字符串
     */
    fun getStrFromBufferInputStream(`in`: BufferedInputStream?): String? {
        // A null stream gives an empty string, not null.
        if (null == `in`) {
            return ""
        }
        val bufferSize = 512
        val buffer = ByteArray(bufferSize)
        val out = StringBuilder()
        try {
            var length: Int = 0
            while (true) {
                // Bytes are read in chunks of up to 512 until read returns -1 at end of stream; an
                // exception keeps the text gathered so far.
                length = `in`.read(buffer)
                if (length == -1) {
                    break
                }
                val s = String(buffer, 0, length)
                out.append(s)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return out.toString()
    }

    /**
     * 获取StatusBarHeight高度
     */
    fun getStatusBarHeight(activity: Activity): Int {
        // getIdentifier returns 0 when the platform has no such dimension, so the height falls
        // back to 0.
        val resId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) {
            activity.resources.getDimensionPixelSize(resId)
        } else 0
    }
}
