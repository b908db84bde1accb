/*
 * Non-cancelable update dialog that lists release notes, asks for storage permission, downloads
 * the package through ApkManager and offers to install it. The first panel's buttons either leave
 * or start the download. The download panel's buttons act according to state, whose setter
 * rewrites button texts and visibility for each status. The download listener feeds progress and
 * speed into the panel and, when the task ends, moves state to failed or succeeded, or installs
 * right away if the dialog was already sent to the background. For a forced update, the buttons
 * that call exitAppIfNeeded also close the app.
 */
package com.bralavia.jiaoyihu.app.ui

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed
import com.liulishuo.okdownload.kotlin.listener.createListener4WithSpeed
import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.bean.UpdateBean
import com.bralavia.jiaoyihu.app.manager.ApkManager
import com.bralavia.jiaoyihu.app.manager.AppManager
import com.bralavia.jiaoyihu.app.ui.adapter.UpdateContentAdapter
import com.bralavia.jiaoyihu.app.utils.showRequestPermissionDialog
import com.bralavia.jiaoyihu.app.utils.extension.byte2MB
import com.bralavia.jiaoyihu.app.utils.extension.createView
import com.bralavia.jiaoyihu.app.utils.extension.dp2px
import com.bralavia.jiaoyihu.app.utils.extension.gone
import com.bralavia.jiaoyihu.app.utils.extension.res2String
import com.bralavia.jiaoyihu.app.utils.extension.visible
import com.norleno.basic.lib.permission.PermissionRequest
import com.norleno.basic.lib.permission.PermissionRequestListener

/**
 * name is the file name passed to ApkManager for both download and install, so both calls refer to
 * the same package.
 */
class UpdateDialog(val activity: Activity, val bean: UpdateBean, val name: String) : Dialog(activity, R.style.DialogTheme) {

    /**
     * DOWNLOADING is set as soon as the update button is tapped, before any permission is granted.
     */
    enum class DownloadStatus {
        INITIALIZE, DOWNLOADING, DOWNLOAD_FAILED, DOWNLOAD_SUCCEED, DOWNLOAD_BACKGROUND, FINISH_BEFORE_DOWNLOAD
    }

    /**
     * Null until a download starts, and replaced on each retry; exitAppIfNeeded cancels only the
     * most recent task.
     */
    private var task: DownloadTask? = null

    /**
     * Before storing the new status, the setter updates the download panel; INITIALIZE and
     * DOWNLOADING change no views.
     */
    private var state = DownloadStatus.INITIALIZE
        set(value) {
            when (value) {
                DownloadStatus.DOWNLOAD_FAILED -> {
                    findViewById<TextView>(R.id.tvSpeed)?.text = R.string.network_error.res2String()
                    findViewById<TextView>(R.id.tvDownloadPositive).text = R.string.retry.res2String()
                }

                DownloadStatus.DOWNLOAD_SUCCEED -> {
                    findViewById<TextView>(R.id.tvSpeed)?.text = R.string.download_success.res2String()
                    findViewById<TextView>(R.id.tvDownloadNegative).visible()
                    if (bean.isForce) {
                        findViewById<TextView>(R.id.tvDownloadNegative).text = R.string.exit_app.res2String()
                    } else {
                        findViewById<TextView>(R.id.tvDownloadNegative).text = R.string.ignore.res2String()
                    }
                    findViewById<TextView>(R.id.tvDownloadPositive).text = R.string.install.res2String()
                }

                // Dismisses the dialog without cancelling task, so the download keeps running and
                // the listener installs the package when it completes.
                DownloadStatus.DOWNLOAD_BACKGROUND -> {
                    dismiss()
                }

                // Shows the install step with no progress bar or size info and sets the negative
                // button text by the same rules as a finished download.
                DownloadStatus.FINISH_BEFORE_DOWNLOAD -> {
                    findViewById<ProgressBar>(R.id.pbProgress).gone()
                    findViewById<RelativeLayout>(R.id.rlInfo).gone()
                    findViewById<TextView>(R.id.tvDownloadTitle).text = R.string.prepare_new_version.res2String()

                    findViewById<TextView>(R.id.tvDownloadPositive).text = R.string.install.res2String()
                    findViewById<TextView>(R.id.tvDownloadNegative).visible()
                    if (bean.isForce) {
                        findViewById<TextView>(R.id.tvDownloadNegative).text = R.string.exit_app.res2String()
                    } else {
                        findViewById<TextView>(R.id.tvDownloadNegative).text = R.string.ignore.res2String()
                    }
                }

                else -> {}
            }
            field = value
        }

    /**
     * Runs after task and state are initialized but before listener below; attach reads listener
     * only inside click handlers, which run later.
     */
    init {
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Shifts the window by -200 pixels on the y axis from the position its gravity gives.
            attributes.y = -200
        }
        // Window features have to be requested before content is set, so this must precede
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_update.createView(null))
        attach()
    }

    /**
     * The info callback resets the bar to 0 of the total, progress callbacks refresh speed and
     * bytes, and the end callback decides the next state.
     */
    private val listener: DownloadListener4WithSpeed = createListener4WithSpeed(onInfoReadyWithSpeed = { _, info, _, _ ->
        updateProgress(info.totalLength, 0)
    }, onProgressWithSpeed = { task, currentOffset, taskSpeed ->
        findViewById<TextView>(R.id.tvSpeed)?.text = taskSpeed.averageSpeed()
        task.info?.let {
            // When task.info is null, only the speed text changes on this callback.
            updateProgress(it.totalLength, currentOffset)
        }
    }, onTaskEndWithSpeed = { _, cause, _, _ ->
        when (cause) {
            // ERROR lets the positive button retry; any other end cause, including the cancel from
            // exitAppIfNeeded, leaves state unchanged.
            EndCause.ERROR -> {
                state = DownloadStatus.DOWNLOAD_FAILED
            }
            EndCause.COMPLETED -> {
                // In background mode the dialog showing the install button is gone, so a completed
                // download is installed right away.
                if (state == DownloadStatus.DOWNLOAD_BACKGROUND) {
                    ApkManager.installApk(name)
                } else {
                    state = DownloadStatus.DOWNLOAD_SUCCEED
                }
            }
            else -> {}
        }
    })

    /**
     * Fills the release notes, sets the first-panel texts for forced or optional updates, and
     * wires all four buttons; returns the dialog itself.
     */
    private fun attach(): UpdateDialog {
        setCancelable(false)
        // Release notes arrive as one string separated by semicolons, one list row per part.
        val content = bean.content.split(";")
        if (content.isNotEmpty()) {
            findViewById<RelativeLayout>(R.id.rlContent).apply {
                // Height before dp2px is clamped between 40 and 75, at 25 per row: 1 row gives 40,
                // 2 give 50, and 4 give 100, capped at 75.
                val params = layoutParams
                params.height =
                    minOf(75.dp2px(), maxOf(content.size * 25, 40).dp2px())
                layoutParams = params
                visible()
            }
            findViewById<ListView>(R.id.lvContent).adapter = UpdateContentAdapter(content.toList(), context)
        } else {
            findViewById<RelativeLayout>(R.id.rlContent).gone()
        }
        // A forced update replaces the postpone option with exiting the app.
        if (bean.isForce) {
            findViewById<TextView>(R.id.tvNegative).text = R.string.exit_app.res2String()
            findViewById<TextView>(R.id.tvPositive).text = R.string.force_update.res2String()
        } else {
            findViewById<TextView>(R.id.tvNegative).text = R.string.update_after.res2String()
            findViewById<TextView>(R.id.tvPositive).text = R.string.update_now.res2String()
        }

        findViewById<TextView>(R.id.tvNegative).setOnClickListener {
            exitAppIfNeeded()
        }
        findViewById<TextView>(R.id.tvPositive).setOnClickListener {
            // Set before the permission check, so state is already DOWNLOADING while the
            // permission prompt is shown.
            state = DownloadStatus.DOWNLOADING
            // 检查写存储权限
            if (ActivityCompat.checkSelfPermission(
                    activity, Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // On a refusal of either kind the user sees TIPS and the dialog stays on the first
                // panel; tapping update again repeats the request.
                activity.showRequestPermissionDialog {
                    PermissionRequest().requestPermissions(activity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        object : PermissionRequestListener {
                            override fun onDenyAndNeverAskAgainSomePermissions(
                                denyPermissions: List<String>,
                                neverAskAgainPermissions: List<String>,
                            ) {
                                Toast.makeText(activity, TIPS, Toast.LENGTH_SHORT).show()
                            }

                            override fun onDenySomePermissions(denyPermissions: List<String>) {
                                Toast.makeText(activity, TIPS, Toast.LENGTH_SHORT).show()
                            }

                            // Swaps to the progress panel and only then starts the download, so
                            // progress callbacks land on visible views.
                            override fun onGrantAllPermissions() {
                                findViewById<RelativeLayout>(R.id.rlTips).gone()
                                findViewById<RelativeLayout>(R.id.rlUpdate).visible()
                                task = ApkManager.downloadApk(bean.url, name, listener)
                            }
                        })
                }
            } else {
                findViewById<RelativeLayout>(R.id.rlTips).gone()
                findViewById<RelativeLayout>(R.id.rlUpdate).visible()
                task = ApkManager.downloadApk(bean.url, name, listener)
            }

        }
        // While downloading or after a failure this sends the dialog to the background; once the
        // package is ready it behaves like the first panel's negative button.
        findViewById<TextView>(R.id.tvDownloadNegative).setOnClickListener {
            when (state) {
                DownloadStatus.DOWNLOADING, DownloadStatus.DOWNLOAD_FAILED -> {
                    state = DownloadStatus.DOWNLOAD_BACKGROUND
                }

                DownloadStatus.DOWNLOAD_SUCCEED, DownloadStatus.FINISH_BEFORE_DOWNLOAD -> {
                    exitAppIfNeeded()
                }

                else -> {}
            }
        }
        // While downloading this cancels via exitAppIfNeeded; after a failure it starts a new task
        // for the same url and name; once ready it installs.
        findViewById<TextView>(R.id.tvDownloadPositive).setOnClickListener {
            when (state) {
                DownloadStatus.DOWNLOADING -> {
                    exitAppIfNeeded()
                }

                DownloadStatus.DOWNLOAD_FAILED -> {
                    task = ApkManager.downloadApk(bean.url, name, listener)
                }

                DownloadStatus.DOWNLOAD_SUCCEED, DownloadStatus.FINISH_BEFORE_DOWNLOAD -> {
                    ApkManager.installApk(name)
                }

                else -> {}
            }
        }
        findViewById<TextView>(R.id.tvVersion).text = bean.versionName
        return this
    }

    /**
     * Dismisses first, then cancels the task if one exists, and exits the app only for a forced
     * update.
     */
    private fun exitAppIfNeeded() {
        dismiss()
        task?.cancel()
        if (bean.isForce) {
            AppManager.exitApp()
        }
    }

    /**
     * Byte counts are narrowed to Int for the ProgressBar; for example, 5,242,880 of 10,485,760
     * bytes fills the bar halfway, and both values are shown through byte2MB in the
     * download_progress format.
     */
    private fun updateProgress(total: Long, downloadBytes: Long) {
        findViewById<ProgressBar>(R.id.pbProgress)?.max = total.toInt()
        findViewById<ProgressBar>(R.id.pbProgress)?.progress = downloadBytes.toInt()
        findViewById<TextView>(R.id.tvProgress).text =
            String.format(context.getString(R.string.download_progress), downloadBytes.byte2MB(), total.byte2MB())
    }
}

/**
 * Toast text shown when the storage permission is refused, either once or with "don't ask again".
 */
const val TIPS = "更新功能需要使用存储权限，请至应用设置处打开"
