/*
 * Holds one global flag that is false while a permission request flow is in progress.
 */
package com.velbedex.jinri.utils.permission;


public class PermissionState {

    public static boolean permissionIdle=true;

}
