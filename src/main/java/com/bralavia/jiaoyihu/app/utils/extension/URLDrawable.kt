/*
 * Bitmap drawable that paints whatever bitmap is later assigned to finalBitmap at its top-left
 * corner.
 */
package com.bralavia.jiaoyihu.app.utils.extension

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable

class URLDrawable : BitmapDrawable() {
    var finalBitmap: Bitmap? = null

    override fun draw(canvas: Canvas) {
        // Until finalBitmap is set, nothing is drawn.
        finalBitmap?.let { canvas.drawBitmap(it, 0f, 0f, paint) }
    }
}
