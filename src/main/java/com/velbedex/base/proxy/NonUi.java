/*
 * Marker type filling the first type slot of service modules, which have no UI.
 */
package com.velbedex.base.proxy;

//用于修饰Provider的接口(interface)不是一个界面
public enum NonUi {
    INSTANCE;
}
