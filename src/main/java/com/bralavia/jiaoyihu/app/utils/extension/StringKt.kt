/*
 * Turns nullable strings into toasts, absolute URLs and styled text built from HTML. Both
 * toSpannable variants parse HTML and copy it into a SpannableStringBuilder. Each URLSpan then
 * goes to setLinkClickable, which swaps it for a blue, non-underlined ClickableSpan that opens
 * BrowserActivity with the link made absolute by toUrl. The TextView variant also loads each
 * embedded image through Glide into a URLDrawable returned at once. When loading finishes, it sets
 * the drawable's bitmap and bounds and invalidates the view.
 */
package com.bralavia.jiaoyihu.app.utils.extension

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.graphics.drawable.toBitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.bralavia.jiaoyihu.app.pagers.web.BrowserActivity
import com.bralavia.jiaoyihu.app.utils.application
import com.bralavia.jiaoyihu.app.utils.runOnUiThread

/**
 * 弹出toast
 */
fun String?.showToast(duration: Int = Toast.LENGTH_SHORT) {
    runOnUiThread {
        Toast.makeText(application, this, duration).show()
    }
}

/**
 * 防止链接 <a href="//www.site.example/视频/649.html"></a>出现//
 */
fun String?.toUrl(): String {
    this ?: return ""
    return if (!this.contains("http")) "https:$this" else this
}

/**
 * 格式化较复杂的html文本，兼容图片展示
 * @param textView 方便setText，防止图片不显示的问题
 */
@Suppress("DEPRECATION")
fun String?.toSpannable(textView: TextView): CharSequence {
    this ?: return ""
    if (TextUtils.isEmpty(this)) return ""
    // fromHtml needs a drawable at once, so an empty URLDrawable is returned and the later Glide
    // callback fills it in.
    val spanned = Html.fromHtml(this, object : Html.ImageGetter {
        override fun getDrawable(url: String?): Drawable {
            val urlDrawable = URLDrawable()
            Glide.with(textView)
                .load(url)
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        urlDrawable.finalBitmap = resource.toBitmap()
                        urlDrawable.setBounds(0, 0, resource.intrinsicWidth, resource.intrinsicHeight)
                        textView.invalidate()
                    }
                })
            return urlDrawable
        }
    }, null)
    val clickableHtmlBuilder = SpannableStringBuilder(spanned)
    with(clickableHtmlBuilder) {
        getSpans(0, spanned.length, URLSpan::class.java).forEach {
            setLinkClickable(this, it)
        }
    }
    return clickableHtmlBuilder
}

/**
 * 格式化较复杂的html文本，简单的展示，如文本中含有链接
 */
fun String?.toSpannable(): CharSequence {
    this ?: return ""
    if (TextUtils.isEmpty(this)) return ""
    val spanned = Html.fromHtml(this)
    val clickableHtmlBuilder = SpannableStringBuilder(spanned)
    with(clickableHtmlBuilder) {
        getSpans(0, spanned.length, URLSpan::class.java).forEach {
            setLinkClickable(this, it)
        }
    }
    return clickableHtmlBuilder
}

/**
 * The replacement reuses the original span's start, end and flags so it covers exactly the same
 * text. The URLSpan is removed so only the ClickableSpan handles taps.
 */
private fun setLinkClickable(clickableHtmlBuilder: SpannableStringBuilder, urlSpan: URLSpan) {
    val start = clickableHtmlBuilder.getSpanStart(urlSpan)
    val end = clickableHtmlBuilder.getSpanEnd(urlSpan)
    val flags = clickableHtmlBuilder.getSpanFlags(urlSpan)
    val clickableSpan = object : ClickableSpan() {
        override fun onClick(view: View) {
            // Launched with the application context; the href passes through toUrl so
            // protocol-relative links get a scheme.
            BrowserActivity.actionStart(application, urlSpan.url.toUrl())
        }

        override fun updateDrawState(ds: TextPaint) {
            //链接文字设为蓝色
            ds.color = Color.argb(255, 89, 152, 244)
            ds.isUnderlineText = false //去除下划线
        }
    }
    clickableHtmlBuilder.removeSpan(urlSpan)
    clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags)
}
