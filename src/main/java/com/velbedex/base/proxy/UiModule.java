package com.velbedex.base.proxy;

//对一个界面模块代理
public abstract class UiModule<T> extends RealModule<T, NonService> {

}
