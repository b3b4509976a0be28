package com.velbedex.base.proxy;

//对一个模块真实代理
public abstract class RealModule<T, R> implements Provider<T, R> {
}
