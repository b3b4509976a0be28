package com.velbedex.base.module.ipcframework.toolbox;

/**
 * 参数类型为null的占位类
 */
public class NullTypeMarker {
}
