/*
 * Int and Long extensions. They convert dp and px using the application's density and load
 * resources by id. They format second-based timestamps as a date or as a relative "ago" string.
 * They also inflate layouts and show a toast from a string resource inside runOnUiThread.
 */
@file:JvmName("IntKt")

package com.bralavia.jiaoyihu.app.utils.extension

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast
import com.bralavia.jiaoyihu.app.utils.application
import com.bralavia.jiaoyihu.app.utils.runOnUiThread
import java.sql.Timestamp
import java.text.SimpleDateFormat

/**
 * 以dp为单位的int转px
 */
fun Int.dp2px() = (this * application.density()).toInt()

/**
 * px转dp
 */
fun Int.px2dp() = (this / application.density()).toInt()

/**
 * 资源id转Animation
 */
fun Int.res2Animation(): Animation = AnimationUtils.loadAnimation(application, this)

/**
 * 资源id转字符串
 */
fun Int.res2String(): String = application.resources.getString(this)

/**
 * 资源id转颜色
 */
fun Int.res2Color() = application.resources.getColor(this)

/**
 * 资源id转图片
 */
fun Int.res2Drawable(): Drawable = application.resources.getDrawable(this)

/**
 * 将时间戳转成时间
 * e.g. "2018-12-18 15:25:42"
 */
fun Long.toFormatDate(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Timestamp(1000 * this))

/**
 * 将传递过来的时间戳显示格式修改为 "几秒前"、"几分钟前"、"几小时前"、"几天前"
 * timestamp 时间戳，单位：秒
 */
fun Long.toFormatTime(): String {
    val now = System.currentTimeMillis()//毫秒时间戳
    val builder = StringBuilder()
    // The receiver is in seconds and now is in milliseconds. For example, now 1,000,120,000 ms and
    // receiver 1,000,000 s give 120 seconds, so minute is 2 and the result is "2分钟前".
    val second = (now - this * 1000) / 1000
    val minute = second / 60
    // Branches are checked in order, so each range only catches what the smaller ones did not.
    when {
        // Under a minute, a zero-second difference is shown as 1秒前 rather than 0秒前.
        minute == 0L -> {
            //1分钟内
            builder.append(if (second == 0L) 1 else second)
            builder.append("秒前")
        }
        minute < 60 -> {
            //一小时内
            builder.append(minute)
            builder.append("分钟前")
        }
        // 1440 minutes is one day; for example 150 minutes gives 150 / 60 = 2, so 2小时前.
        minute < 1440 -> {
            //1天内
            builder.append(minute / 60)
            builder.append("小时")
            builder.append("前")
        }
        else -> {
            // Integer division truncates to whole days; for example 3000 minutes gives 3000 / 60 =
            // 50, then 50 / 24 = 2, so 2天前.
            builder.append(minute / 60 / 24)
            builder.append("天")
            builder.append("前")
        }
    }
    return builder.toString()
}

/**
 * 根据layout布局创建View
 * parent是下一个parent.addView(view)用的
 */
fun Int.createView(
    parent: ViewGroup? = null,
    attachToRoot: Boolean = false
): View = LayoutInflater.from(parent?.context ?: application).inflate(this, parent, attachToRoot)

/**
 * 弹出toast
 */
fun Int.showToast(duration: Int = Toast.LENGTH_SHORT) {
    // The text is resolved from this resource id through res2String inside the block, at the time
    // it runs.
    runOnUiThread {
        Toast.makeText(application, this.res2String(), duration).show()
    }
}
