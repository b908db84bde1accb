package com.norleno.basic.lib.permission

import android.app.Fragment
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.norleno.basic.lib.utils.global.attr.application

/**
 * The headless fragment that PermissionRequest asks through: it hands the system's answer on as the
 * local broadcast "onRequestPermissionsResult" with the permissions and their grant results.
 */
@Suppress("DEPRECATION")
class PermissionRequestFragment : Fragment() {

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PermissionRequest.REQUEST_CODE) {
            LocalBroadcastManager.getInstance(application).sendBroadcast(Intent("onRequestPermissionsResult").apply {
                putExtra("permissions", permissions)
                putExtra("grantResults", grantResults)
            })
        }
    }
}
