/*
 * Marker type filling the result slot of UI modules, which provide no service.
 */
package com.velbedex.base.proxy;

//用于修饰Provider的接口(interface)不是一个服务
public enum NonService {
    INSTANCE;
}
