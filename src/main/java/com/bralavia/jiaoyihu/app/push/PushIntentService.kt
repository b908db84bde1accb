/*
 * Turns incoming push notifications into local system notifications. onNotification parses the
 * title, content and params into a PushBean. It then posts either a big-picture notification once
 * the bean's image has been downloaded, or a plain notification. Both kinds are built by
 * buildNotification, which attaches a PendingIntent that opens NotificationActivity with the bean.
 * They are posted through a lazily created NotificationManager, which registers the notification
 * channel on first use. The shared counter notificationId numbers each posted notification.
 */
package com.bralavia.jiaoyihu.app.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import com.alibaba.sdk.android.push.AliyunMessageIntentService
import com.alibaba.sdk.android.push.notification.CPushMessage
import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.bean.PushBean
import com.bralavia.jiaoyihu.app.pagers.notification.NotificationActivity
import com.bralavia.jiaoyihu.app.utils.Image
import java.io.File

class PushIntentService : AliyunMessageIntentService() {

    override fun onMessage(
        context: Context,
        message: CPushMessage
    ) {


    }


    override fun onNotification(
        context: Context,
        title: String,
        content: String,
        params: Map<String, String>
    ) {

        // parsePushBean is the same parser NotificationActivity uses, so both sides read the
        // params with the same keys.
        val bean = parsePushBean(title, content, params)

        // Only a non-empty imageUrl starts a download. The first callback receives the downloaded
        // file and shows the image notification; the second callback posts a plain notification
        // instead.
        if (bean.imageUrl.isNotEmpty()) {
            Image.downloadImage(
                bean.imageUrl,
                {
                    showImageNotification(bean, it)
                },
                {
                    showNormalNotification(bean)
                })
        } else {
            showNormalNotification(bean)
        }
    }

    override fun onNotificationOpened(
        context: Context?,
        title: String?,
        summary: String?,
        extraMap: String?
    ) {

    }

    override fun onNotificationClickedWithNoAction(
        context: Context?,
        title: String?,
        summary: String?,
        extraMap: String?
    ) {

        System.out.println()

    }

    override fun onNotificationRemoved(context: Context?, messageId: String?) {

    }

    override fun onNotificationReceivedInApp(
        context: Context?,
        title: String?,
        summary: String?,
        extraMap: Map<String, String>?,
        openType: Int,
        openActivity: String?,
        openUrl: String?
    ) {
        System.out.println()
    }

    private fun showNormalNotification(bean: PushBean) {
        // notificationId++ passes the current value as the id and then advances the counter, so
        // each post adds a new notification rather than replacing the last one. For example, the
        // first post uses id 0 and leaves the counter at 1 by the time buildNotification runs.
        getManager().notify(
            notificationId++,
            buildNotification(bean)
        )
    }

    /**
     * The bitmap decoded from the downloaded file serves as both the big picture and the large
     * icon shown in the expanded view.
     */
    private fun showImageNotification(bean: PushBean, file: File) {
        getManager().notify(
            notificationId++,
            buildNotification(bean) {
                NotificationCompat.BigPictureStyle().run {
                    val bitmap = BitmapFactory.decodeFile(file.absolutePath)
                    bigPicture(bitmap)
                    bigLargeIcon(bitmap)
                    setStyle(this)
                }
            }
        )
    }

    /**
     * The action lambda runs on the builder after all the common settings, so a caller can add a
     * style or override any of those settings before build. The default lambda does nothing.
     */
    private fun buildNotification(
        bean: PushBean,
        action: NotificationCompat.Builder.() -> Unit = {}
    ): Notification {

        val intent = Intent(this, NotificationActivity::class.java)
        NotificationActivity.putPushBean(bean, intent)
        // The counter is already past this notification's id; as the request code it keeps each
        // notification's PendingIntent, and so its bean, apart.
        val pendingIntent = PendingIntent.getActivity(
            this, notificationId,
            intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )

        // Posting on Android 8 and later needs the channel with id "1" that getManager creates;
        // builder and setChannelId must use the same id.
        val builder = NotificationCompat.Builder(this, "1")
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(bean.title)
            .setContentText(bean.content)
            .setWhen(System.currentTimeMillis())
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(
                NotificationCompat.PRIORITY_MAX
            )
            .setChannelId("1")
            .setDefaults(Notification.DEFAULT_ALL)

        action(builder)
        return builder.build()
    }

    /**
     * Every caller reaches the manager through the lazy value, so the channel is created before
     * the first notify.
     */
    private fun getManager(): NotificationManager {
        return managerLazy.value
    }

    /**
     * The block runs only on first access. The version check skips channel creation before Android
     * 8.
     */
    private val managerLazy = lazy {
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).also {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) it.createNotificationChannel(NotificationChannel("1", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH))
        }
    }

    companion object {

        private const val KEY_MSG_TYPE = "msgType"
        private const val KEY_URL = "url"
        private const val KEY_ATTACHMENT = "attachment"

        /**
         * The counter is shared by all instances in the process and starts again at 0 whenever the
         * process starts.
         */
        private var notificationId = 0

        /**
         * Missing keys become empty strings, so msgType, url and attachment are never null when
         * passed to PushBean.
         */
        fun parsePushBean(title: String, content: String, params: Map<String, String>): PushBean {
            val msgType = params[KEY_MSG_TYPE] ?: ""
            val url = params[KEY_URL] ?: ""
            val attachment = params[KEY_ATTACHMENT] ?: ""

            return PushBean(content, attachment, url, title, msgType)

        }
    }

}
