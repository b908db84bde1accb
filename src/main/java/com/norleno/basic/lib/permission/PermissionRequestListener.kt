/*
 * Callbacks for a permission request's outcome; exactly one is invoked per result.
 */
package com.norleno.basic.lib.permission

interface PermissionRequestListener {
        fun onGrantAllPermissions()
        fun onDenySomePermissions(denyPermissions: List<String>)
        fun onDenyAndNeverAskAgainSomePermissions(denyPermissions: List<String>, neverAskAgainPermissions: List<String>)
}
