/*
 * Generic supplier whose get returns an R value, while T only tags the type.
 */
package com.velbedex.base.proxy;

//对一个模块代理
public interface Provider<T, R> {
   R get();
}
