/*
 * Reflection helpers that treat primitive types and their wrappers as the same type. They also
 * give the zero value a proxy method returns for a primitive return type, and recognise Binder
 * failures caused by an oversized transaction from the exception text.
 */
package com.velbedex.base.module.ipcframework.toolbox;

public class ReflectUtils {

	public static boolean isSameType(Class<?> clazz1, Class<?> clazz2) {
		// Compares after unboxing, so Integer.class and int.class match. Two nulls match through
		// ==, while null against any real class does not, because null maps to NullTypeMarker.
		return clazz1 == clazz2 || unboxType(clazz1) == unboxType(clazz2);
	}

	/**
	 * Wrapper classes map to their primitive, primitives map to themselves, null maps to
	 * NullTypeMarker and any other class is returned unchanged.
	 */
	public static Class<?> unboxType(Class<?> clazz) {
		if (clazz == null) {
			return NullTypeMarker.class;
		}
		if (clazz == boolean.class) {
			return boolean.class;
		} else if (clazz == int.class) {
			return int.class;
		} else if (clazz == long.class) {
			return long.class;
		} else if (clazz == short.class) {
			return short.class;
		} else if (clazz == byte.class) {
			return byte.class;
		} else if (clazz == double.class) {
			return double.class;
		} else if (clazz == float.class) {
			return float.class;
		} else if (clazz == char.class) {
			return char.class;
		} else if (clazz == Boolean.class) {
			return boolean.class;
		} else if (clazz == Integer.class) {
			return int.class;
		} else if (clazz == Long.class) {
			return long.class;
		} else if (clazz == Short.class) {
			return short.class;
		} else if (clazz == Byte.class) {
			return byte.class;
		} else if (clazz == Double.class) {
			return double.class;
		} else if (clazz == Float.class) {
			return float.class;
		} else if (clazz == Character.class) {
			return char.class;
		}
		return clazz;
	}

	/**
	 * Only the eight primitive types count; void.class and the wrapper classes give false.
	 */
	public static boolean isPrimitive(Class<?> clazz) {
		if (clazz == null) {
			return false;
		}
		if (clazz == boolean.class) {
			return true;
		} else if (clazz == int.class) {
			return true;
		} else if (clazz == long.class) {
			return true;
		} else if (clazz == short.class) {
			return true;
		} else if (clazz == byte.class) {
			return true;
		} else if (clazz == double.class) {
			return true;
		} else if (clazz == float.class) {
			return true;
		} else if (clazz == char.class) {
			return true;
		}
		return false;
	}

	public static Object defaultValue(Class<?> clazz) {
		if (clazz == null) {
			return null;
		}
		// Boolean gets false. Long, double, float, short, byte and char get a zero boxed in their
		// own type, and int falls through to Integer 0. Wrappers, void and every other class get
		// null.
		if (clazz == boolean.class) {
			return false;
		} else if (isPrimitive(clazz)) {
			if (clazz == long.class) {
				return 0L;
			} else if (clazz == double.class) {
				return 0d;
			} else if (clazz == float.class) {
				return 0f;
			} else if (clazz == short.class) {
				return (short) 0;
			} else if (clazz == byte.class) {
				return (byte) 0;
			} else if (clazz == char.class) {
				return (char) 0;
			}
			return 0;
		}
		return null;
	}

	//检查是否是跨进程通信数据量过大导致的失败
	public static boolean isTransactionTooLarge(Exception e){
		boolean result=false;
		if(e!=null){
			// Matches on the exception's string form, which includes its class name and message,
			// so a TransactionTooLargeException or a message about a failed small parcel both
			// count; a null exception gives false.
			String message=e.toString();
			if(message!=null&&message.trim().length()>0){
				if(message.contains("TransactionTooLarge")||message.contains("Transaction failed on small parcel")){
					result=true;
				}
			}
		}
		return result;
	}
}
