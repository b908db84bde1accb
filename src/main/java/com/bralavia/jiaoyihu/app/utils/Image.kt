/*
 * Downloads images through Glide on RxJava background threads, then either copies the cached file
 * or compresses a Bitmap into a timestamp-named JPEG in the external Pictures folder, asks the
 * media scanner to index it and shows a toast. saveImage runs its file work inside the callbacks
 * of downloadImage, which are delivered on a Schedulers.newThread thread, not the main thread. The
 * remaining helpers launch a gallery pick, turn the returned content Uri into a file path through
 * a DATA column query, and normalize image URLs, adding thumbnail parameters for one host.
 */
package com.bralavia.jiaoyihu.app.utils

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.utils.extension.showToast
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream

/**
 * 图片处理
 */
object Image {

    /**
     * Picked-image results come back to the fragment with this request code.
     */
    const val REQUEST_CODE_OPEN_ALBUM = 257 //图库选择图片
    const val IMAGE_MOGR = "imageMogr2" //缩略图
    /**
     * Contains IMAGE_MOGR itself, so once thumbnailUrl appends this suffix a second call leaves
     * the URL unchanged.
     */
    const val IMAGE_MOGR_PARAMS = "?$IMAGE_MOGR/auto-orient/thumbnail/!30p/format/webp/interlace/1"

    /**
     * 图片下载
     */
    fun downloadImage(url: String, succeed: (File) -> Unit, failed: (error: Throwable) -> Unit) {
        // Filled by onSubscribe so that onComplete and onError can dispose the subscription they
        // belong to.
        var dis: Disposable? = null
        Observable.create<File> {
            // get() blocks until Glide has the original-size file in its cache, which is why this
            // work is subscribed on the io scheduler; an exception thrown here is routed to
            // onError.
            it.onNext(Glide.with(application).load(url)
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get())
            it.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(Schedulers.newThread())
            .subscribe(object : Observer<File> {
                override fun onComplete() {
                    dis?.dispose()
                }

                override fun onSubscribe(d: Disposable) {
                    dis = d
                }

                // Runs on the newThread scheduler, so succeed and failed never run on the main
                // thread.
                override fun onNext(t: File) {
                    succeed(t)
                }

                override fun onError(e: Throwable) {
                    failed(e)
                    dis?.dispose()
                }
            })
    }

    /**
     * 保存图片到本地
     */
    fun saveImage(url: String) {
        // The downloaded file sits in Glide's cache, so it is copied into Pictures under a new
        // name.
        downloadImage(url = url, succeed = {
            val rootFile = File(Environment.getExternalStorageDirectory(), "Pictures")
            if (!rootFile.exists()) {
                rootFile.mkdir()
            }
            val localFile = File(rootFile, generateFileName())
            if (!SFile.copy(it, localFile)) {
                R.string.save_fail.showToast()
                // Leaves only the succeed lambda, skipping the scan broadcast and the success
                // toast.
                return@downloadImage
            }
            application.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(localFile)))
            R.string.save_success.showToast()
        }, failed = {
            R.string.save_fail.showToast()
        })
    }

    /**
     * 保存图片到本地
     */
    fun saveBitmap(bitmap: Bitmap) {
        // Any exception from creating the folder, opening the stream or compressing lands in the
        // catch and shows the failure toast.
        try {
            val rootFile = File(Environment.getExternalStorageDirectory(), "Pictures")
            if (!rootFile.exists()) {
                rootFile.mkdir()
            }
            val file = File(rootFile, generateFileName())
            // Quality 100 JPEG; use closes the stream even when compress throws.
            FileOutputStream(file).use { fileOutputStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                fileOutputStream.flush()
            }
            // Without this broadcast, gallery apps would not see the new file until a later media
            // scan.
            application.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
            R.string.save_success.showToast()
        } catch (e: Exception) {
            R.string.save_fail.showToast()
        }
    }

    /**
     * Millisecond timestamp, e.g. "123456789.jpg"; two saves in the same millisecond share a name
     * and the second overwrites the first.
     */
    private fun generateFileName(): String = "${System.currentTimeMillis()}.jpg"

    /**
     * 打开图库
     */
    fun openAlbum(fragment: Fragment?) {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // With a null fragment no picker is started.
        fragment?.startActivityForResult(intent, REQUEST_CODE_OPEN_ALBUM)
    }

    /**
     * 根据Uri获取图片的本地路径
     */
    fun imagePath(context: Activity?, intent: Intent?): String {
        // Returns an empty string when the activity, the intent or its data Uri is missing, or
        // when the query gives no cursor, no row or no path.
        if (context == null || intent == null) {
            return ""
        }
        val uri = intent.data ?: return ""
        val projects = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = context.contentResolver.query(uri, projects, null, null, null)
        //游标指向数据源的开头,我们的表通常只有一条数据，因此我们只要挪动一下游标即可
        if (cursor != null) cursor.use {
            if (!cursor.moveToFirst()) return ""
            //获取当前字段所在的游标索引.
            val columnIndex = cursor.getColumnIndex(projects.first())
            //获取指定索引的值，即路径
            return if (columnIndex < 0) "" else cursor.getString(columnIndex) ?: ""
        }
        return ""
    }

    /**
     * 生成图片地址
     */
    fun generateImageUrl(url: String): String {
        return if (url.contains("http")) url else "http:$url"
    }

    /**
     * 缩略图地址
     */
    fun thumbnailUrl(url: String): String {
        val imageUrl = generateImageUrl(url)
        // Only URLs on the one photo host without imageMogr2 get IMAGE_MOGR_PARAMS; every other
        // URL is returned as normalized.
        return if (imageUrl.contains("http://img.photos.example/") && !imageUrl.contains(IMAGE_MOGR)) imageUrl + IMAGE_MOGR_PARAMS else imageUrl
    }
}
