/*
 * Callback for permission results, with separate notifications for granted, denied and
 * rationale-needed permission names.
 */
package com.ralnetro.gateway.install.tools.lib.callback;

public interface PermissionResultCallBack {

    void onPermissionGranted();

    void onPermissionGranted(String... grantedPermission);

    void onPermissionDenied(String... deniedPermission);

    void onRationalShow(String... rationalPermission);

}
