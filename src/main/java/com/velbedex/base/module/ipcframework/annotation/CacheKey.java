/*
 * Method annotation kept at runtime so reflection can read its single required string.
 */
package com.velbedex.base.module.ipcframework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法返回值的缓存键: 同一键的结果只跨进程取一次
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CacheKey {
	String value();
}
