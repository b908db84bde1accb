package com.bralavia.jiaoyihu.app.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.bralavia.jiaoyihu.app.utils.extension.showToast
import java.security.MessageDigest

object Common {

    /**
     * md5 of the text as 32 lower-case hex digits.
     */
    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray())
            .joinToString("") { String.format("%02x", it) }

    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * Copies text to the clipboard; toast says so when it is true.
     */
    fun copyTextToBoard(text: String?, toast: Boolean) {
        val clipboard = application.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text ?: ""))
        if (toast) "已复制到剪贴板".showToast()
    }
}
