/*
 * Prepares values for a Parcel and restores them on the receiving side. serialize leaves null,
 * Parcelable, IBinder and Serializable values (String included) unchanged and turns anything else
 * into JSON text; deserialize checks a value against a parameter type, parsing JSON text when
 * needed, and returns the MISMATCH sentinel, compared by identity, when it does not fit.
 */
package com.velbedex.base.module.ipcframework.serializer;

import android.os.IBinder;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.velbedex.base.module.ipcframework.toolbox.ReflectUtils;

import java.io.Serializable;

/**
 * 把Parcel写不了的对象转成JSON文本, 接收方按目标类型还原
 */
public class DefaultSerializer {
	//值与目标类型不符
	public static final Object MISMATCH = new Object();

	public Object serialize(Object value) {
		if (value == null || value instanceof Parcelable || value instanceof IBinder
				|| value instanceof Serializable) {
			return value;
		}
		return JSON.toJSONString(value);
	}

	public Object[] serialize(Object[] values) {
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				values[i] = serialize(values[i]);
			}
		}
		return values;
	}

	public static Object deserialize(Object value, Class<?> type) {
		if (value == null) {
			// Null fits only reference types.
			return type.isPrimitive() ? MISMATCH : null;
		}
		if (type.isInstance(value) || ReflectUtils.isSameType(value.getClass(), type)) {
			return value;
		}
		if (value instanceof String) {
			try {
				return JSON.parseObject((String) value, type);
			} catch (Exception ex) {
				return MISMATCH;
			}
		}
		return MISMATCH;
	}
}
