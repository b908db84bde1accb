/*
 * Downloads an APK into the root of external storage with okdownload, and later opens the system
 * package installer on that file. downloadApk, isDownloadComplete and installApk locate the file
 * only through that shared directory and the name passed in, so callers must use the same name for
 * all three calls.
 */
package com.bralavia.jiaoyihu.app.manager

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.FileProvider
import com.liulishuo.okdownload.DownloadListener
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.StatusUtil
import com.bralavia.jiaoyihu.app.utils.Apk
import com.bralavia.jiaoyihu.app.utils.application
import java.io.File

object ApkManager {

    fun downloadApk(url: String, name: String, listener: DownloadListener): DownloadTask {
        val task = DownloadTask.Builder(url, Environment.getExternalStorageDirectory())
                .setFilename(name)
                .setMinIntervalMillisCallbackProcess(300)
                .setPassIfAlreadyCompleted(false)
                .build()
        task.enqueue(listener)
        return task
    }

    fun installApk(name: String) {
        val file = File(Environment.getExternalStorageDirectory(), name)
        // A missing file is ignored silently: no installer opens and no error is raised.
        if (file.exists()) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // The activity is started from the application context, which needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val authority = Apk.packageName + ".fileProvider"
                val contentUri = FileProvider.getUriForFile(application, authority, file)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                contentUri
            } else {
                Uri.fromFile(file)
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            application.startActivity(intent)
        }
    }

    /**
     * Asks okdownload's records whether this url, directory and name pair has completed, using the
     * same location as downloadApk.
     */
    fun isDownloadComplete(url: String, name: String): Boolean {
        val directory = Environment.getExternalStorageDirectory()
        return StatusUtil.isCompleted(url, directory.absolutePath, name)
    }
}
