package com.velbedex.base.proxy;

//对一个模块代理
public abstract class ServiceModule<T> extends RealModule<NonUi, T> {


}
