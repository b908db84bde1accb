/*
 * Loads an image URL into an ImageView through Glide. Placeholder, error image and bitmap
 * transformations are added only when they are given. Without a callback, Glide sets the view
 * itself; with one, the result goes to the callback.
 */
package com.bralavia.jiaoyihu.app.utils.extension

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

/**
 * 加载图片
 */
@SuppressLint("CheckResult")
fun ImageView.loadImage(url: String?, placeholder: Int = 0, error: Int = 0, transforms: Array<Transformation<Bitmap>> = arrayOf(), target: ((Drawable?) -> Unit)? = null) {
    val builder = Glide.with(context).load(url)
    // A resource id of 0 means none, so the defaults skip placeholder and error setup.
    if (placeholder != 0) builder.placeholder(placeholder)
    if (error != 0) builder.error(error)
    if (transforms.isNotEmpty()) builder.transforms(*transforms)
    if (target == null) {
        builder.into(this)
    } else {
        // The view is not set here; target gets the loaded drawable, or on failure the error
        // drawable, which may be null.
        builder.into(object : CustomViewTarget<ImageView, Drawable>(this) {
            override fun onResourceCleared(placeholder: Drawable?) {}

            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                target.invoke(resource)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                target.invoke(errorDrawable)
            }
        })
    }
}
