/*
 * Shows one image in a zoomable PhotoView and lets the user save it. newInstance stores the url in
 * the arguments, and initView reads it back, shows a progress bar and loads the image. When the
 * load calls back, the save button appears and the progress bar hides; a tap on the image finishes
 * the host activity. initEvent wires the save button: with storage-write permission already
 * granted it saves at once, otherwise a dialog leads to a permission request that saves on grant
 * and shows TIPS on any denial.
 */
package com.bralavia.jiaoyihu.app.pagers.preview

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.view.drawToBitmap
import com.github.chrisbanes.photoview.PhotoView
import com.bralavia.jiaoyihu.app.R
import com.bralavia.jiaoyihu.app.base.BaseFragment
import com.bralavia.jiaoyihu.app.utils.Image
import com.bralavia.jiaoyihu.app.utils.extension.invisible
import com.bralavia.jiaoyihu.app.utils.extension.loadImage
import com.bralavia.jiaoyihu.app.utils.extension.visible
import com.bralavia.jiaoyihu.app.utils.showRequestPermissionDialog
import com.norleno.basic.lib.permission.PermissionRequest
import com.norleno.basic.lib.permission.PermissionRequestListener

/**
 * This is the toast text shown when the storage permission is refused, with or without
 * never-ask-again.
 */
const val TIPS = "保存图片需要使用存储权限，请至应用设置处打开"

class ImageDetailFragment : BaseFragment() {
    companion object {
        /**
         * newInstance writes this argument key and initView reads it.
         */
        private const val URL = "url"
        fun newInstance(url: String): ImageDetailFragment {
            val fragment = ImageDetailFragment()
            val bundle = Bundle()
            bundle.putString(URL, url)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView() {
        arguments?.let { bundle ->
            val url = bundle.getString(URL) ?: return
            val pbLoading = requireView().findViewById<ProgressBar>(R.id.pbLoading)
            pbLoading.visible()
            val photoView = requireView().findViewById<PhotoView>(R.id.photoView)
            // The callback receives a nullable drawable; a null skips setting the image but still
            // shows save and hides the progress bar.
            photoView.loadImage(Image.generateImageUrl(url)) {
                it?.let { drawable ->
                    requireView().findViewById<PhotoView>(R.id.photoView)
                        ?.setImageDrawable(drawable)
                }
                // The save button only becomes visible after the load callback, so saving is not
                // offered while loading.
                requireView().findViewById<TextView>(R.id.tvSave)?.visible()
                requireView().findViewById<ProgressBar>(R.id.pbLoading)?.invisible()

            }
            requireView().findViewById<PhotoView>(R.id.photoView).setOnClickListener {
                activity?.finish()
            }
        }

    }

    override fun initEvent() {
        // Saving uses drawToBitmap, so it captures the PhotoView as drawn on screen, at its
        // current zoom and pan, not the source file.
        requireView().findViewById<TextView>(R.id.tvSave).setOnClickListener {
            (context as Activity?)?.let { activity ->
                when {
                    ActivityCompat.checkSelfPermission(
                        activity, Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED -> {
                        // The dialog comes first; the system permission request is made only from
                        // its callback.
                        activity.showRequestPermissionDialog {
                            PermissionRequest().requestPermissions(
                                activity,
                                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                object : PermissionRequestListener {
                                    override fun onDenySomePermissions(denyPermissions: List<String>) {
                                        Toast.makeText(
                                            activity, TIPS, Toast.LENGTH_SHORT
                                        ).show()
                                    }

                                    override fun onGrantAllPermissions() {
                                        val photoView =
                                            requireView().findViewById<PhotoView>(R.id.photoView)
                                        // The view is looked up again when the grant arrives,
                                        // after the asynchronous request.
                                        Image.saveBitmap(photoView.drawToBitmap())
                                    }

                                    override fun onDenyAndNeverAskAgainSomePermissions(
                                        denyPermissions: List<String>,
                                        neverAskAgainPermissions: List<String>
                                    ) {
                                        // Both denial paths show the same TIPS toast and save
                                        // nothing.
                                        Toast.makeText(
                                            activity, TIPS, Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                })
                        }
                    }
                    else -> {
                        // Permission is already granted, so the save runs at once without the
                        // dialog.
                        val photoView = requireView().findViewById<PhotoView>(R.id.photoView)
                        Image.saveBitmap(photoView.drawToBitmap())
                    }
                }
            }

        }
    }

    override fun getLayoutId(): Int {
        // This layout must contain pbLoading, photoView and tvSave, because initView and initEvent
        // look all three up by id.
        return R.layout.fragment_image_detail
    }
}
