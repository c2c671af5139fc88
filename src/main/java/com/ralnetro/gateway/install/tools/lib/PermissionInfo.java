/*
 * One permission of a request's outcome, as PermissionOriginResultCallBack reports it. Nothing
 * reads its members yet, so it holds none.
 */
package com.ralnetro.gateway.install.tools.lib;

public class PermissionInfo {
}
