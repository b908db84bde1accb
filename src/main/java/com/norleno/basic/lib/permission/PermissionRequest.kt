/*
 * Requests Android runtime permissions for an Activity and reports the outcome to a
 * PermissionRequestListener. requestPermissions stores its arguments, adds a fragment under TAG if
 * one is not already attached, asks it for the permissions with REQUEST_CODE, and registers a
 * Receiver for local broadcasts with action "onRequestPermissionsResult". The Receiver reads the
 * "permissions" and "grantResults" extras and sorts them into denied and never-ask-again lists. It
 * then makes exactly one listener call and unregisters itself. requestPermissions must run first,
 * because the Receiver reads the lateinit fields it sets.
 */
package com.norleno.basic.lib.permission

import android.app.Activity
import android.app.Fragment
import android.app.FragmentManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.norleno.basic.lib.utils.global.attr.application

class PermissionRequest{

    /**
     * 需要授权的权限列表
     * */
    private lateinit var permissions: Array<String>

    /**
     * 请求授权的Activity
     * */
    private lateinit var activity: Activity

    private lateinit var listener: PermissionRequestListener

    companion object {
        const val REQUEST_CODE = 8225
        /**
         * Fixed tag, so repeated requests on the same FragmentManager reuse one fragment instead
         * of adding another.
         */
        const val TAG = "PermissionRequestFragments"
    }

    /**
     * 请求授权
     * */
    fun requestPermissions(activity: Activity, permissions: Array<String>, listener: PermissionRequestListener) {
        this.activity = activity
        this.permissions = permissions
        this.listener = listener
        // Below Marshmallow, permissions are granted at install time, so the listener succeeds at
        // once and no receiver is registered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.onGrantAllPermissions()
        } else {
            val fragmentManager = activity.fragmentManager
            var fragment = fragmentManager.findFragmentByTag(TAG)
            if (fragment == null) {
                fragment = PermissionRequestFragment()
                fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss()
                // Runs the add immediately so the isAdded check below can already see the new
                // fragment.
                fragmentManager.executePendingTransactions()
            }
            if (fragment.isAdded) {
                fragment.requestPermissions(permissions, REQUEST_CODE)
            }
            LocalBroadcastManager.getInstance(application).registerReceiver(
                Receiver(),
                IntentFilter().apply { addAction("onRequestPermissionsResult") })
        }
    }

    /**
     * 广播响应，用于处理权限请求结果
     * */
    inner class Receiver : BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val permissions = intent.getStringArrayExtra("permissions")
                val grantResults = intent.getIntArrayExtra("grantResults")
                // Missing extras throw IllegalArgumentException here, before any listener call.
                requireNotNull(permissions)
                requireNotNull(grantResults)
                val denyPermissions = ArrayList<String>()
                val neverAskAgainPermissions = ArrayList<String>()
                // Treats both arrays as parallel: grantResults[i] is the result for
                // permissions[i].
                for (i in grantResults.indices) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        val permission = permissions[i]
                        // A denied permission whose rationale is no longer shown is counted as
                        // never-ask-again, and still goes into the denied list too.
                        if (!activity.shouldShowRequestPermissionRationale(permission)) {
                            neverAskAgainPermissions.add(permission)
                        }
                        denyPermissions.add(permission)
                    }
                }
                // An interrupted request answers with empty arrays: nothing was granted.
                if (grantResults.isEmpty()) denyPermissions.addAll(this@PermissionRequest.permissions)
                // Example: CAMERA denied with no rationale gives denied=[CAMERA] and
                // neverAsk=[CAMERA], which falls through to the last branch.
                when {
                    denyPermissions.isEmpty() -> listener.onGrantAllPermissions()
                    neverAskAgainPermissions.isEmpty() -> listener.onDenySomePermissions(denyPermissions)
                    else -> listener.onDenyAndNeverAskAgainSomePermissions(denyPermissions, neverAskAgainPermissions)
                }
                // Unregistering here means each Receiver handles exactly one result.
                LocalBroadcastManager.getInstance(application).unregisterReceiver(this)
            }
        }
    }

}
