/*
 * Reads the app's package name and PackageInfo once, when the object is first used, and serves
 * version data plus a channel id taken from the installed APK's META-INF entries.
 */
package com.bralavia.jiaoyihu.app.utils

import android.content.pm.PackageInfo
import java.util.zip.ZipFile

object Apk {
    val packageInfo: PackageInfo
    val packageName: String

    init {
        packageName = application.packageName
        packageInfo = application.packageManager.getPackageInfo(packageName, 0)
    }

    fun channelId(): String {
        // Returned unchanged when no entry in the APK starts with META-INF/channel_.
        var channelId = "800000001"

        val info = application.applicationInfo
        ZipFile(info.sourceDir).use { zipFile ->
            val entries = zipFile.entries()
            while (entries.hasMoreElements()) {
                val entry = entries.nextElement()
                // The first matching entry wins: "META-INF/channel_abc" gives "abc", which is
                // passed to SP.save before the early return.
                if (entry.name.startsWith("META-INF/channel_")) {
                    channelId = entry.name.replace("META-INF/channel_", "")
                    SP.save("JYH_APP_CHANNEL", channelId)
                    return channelId
                }
            }
        }

        return channelId
    }

    fun packageName(): String {
        return packageName
    }

    fun versionName(): String {
        return packageInfo.versionName
    }

    fun versionCode(): Int {
        return packageInfo.versionCode
    }
}
