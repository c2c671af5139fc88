/*
 * Callback giving a permission request's outcome as granted, denied and rationale-needed
 * PermissionInfo lists.
 */
package com.ralnetro.gateway.install.tools.lib.callback;

import com.ralnetro.gateway.install.tools.lib.PermissionInfo;

import java.util.List;

public interface PermissionOriginResultCallBack {

    void onResult(List<PermissionInfo> granted, List<PermissionInfo> denied, List<PermissionInfo> rational);

}
