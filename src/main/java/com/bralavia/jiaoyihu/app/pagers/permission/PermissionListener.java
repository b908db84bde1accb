/*
 * Callback pair reporting which requested permissions were granted or denied.
 */
package com.bralavia.jiaoyihu.app.pagers.permission;

public interface PermissionListener {
    void permissionGranted(String[] permission);

    void permissionDenied(String[] permission);
}
