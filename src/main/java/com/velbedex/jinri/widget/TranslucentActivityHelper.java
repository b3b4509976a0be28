/*
 * Looks up hidden Activity members by reflection once, when the class loads, and caches the
 * handles in static fields for the two public calls that switch an activity out of or into
 * translucency. Each public call does nothing for a null activity, below KitKat, or when its
 * lookup failed and left the handle null; reflection errors are printed and swallowed.
 */
package com.velbedex.jinri.widget;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Build;

import com.velbedex.jinri.utils.DisplayUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 通过反射调用Activity的隐藏方法切换透明状态
 * 
 */
public class TranslucentActivityHelper {
	/**
	 * 反射查找只做一次,之后直接使用
	 */

	static {
		// This block sits above the field declarations; it still works because those fields have
		// no initializers, and adding one such as = null would run after this block and wipe the
		// cached handle.
		initTranslucentMethods();

		initComponentField();
	}

	private static Method convertFromTranslucentMethod;

	private static Class<?> translucentListenerClass;

	private static Method convertToTranslucentMethod;

	private static Field componentField;

	private static void initTranslucentMethods() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				Class<?> activityClass = Class.forName("android.app.Activity");

				// convertFromTranslucent
				convertFromTranslucentMethod = activityClass.getDeclaredMethod("convertFromTranslucent");
				convertFromTranslucentMethod.setAccessible(true);

				// TranslucentConversionListener
				Class<?>[] p = activityClass.getDeclaredClasses();
				// Stays null when no nested class name matches.
				translucentListenerClass = null;
				for (Class<?> clas : p) {
					if (clas.getSimpleName().contains("TranslucentConversionListener")) {
						translucentListenerClass = clas;
						break;
					}
				}

				// convertToTranslucent
				if (DisplayUtils.getSystemVersion().contains("4.4")) {
					convertToTranslucentMethod = activityClass.getDeclaredMethod("convertToTranslucent",
							translucentListenerClass);
				} else {
					convertToTranslucentMethod = activityClass.getDeclaredMethod("convertToTranslucent",
							translucentListenerClass, ActivityOptions.class);
				}
				convertToTranslucentMethod.setAccessible(true);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private static void initComponentField() {
		try {
			Class<?> activityClass = Class.forName("android.app.Activity");
			// Looked up on every SDK level, unlike the translucency methods.
			componentField = activityClass.getDeclaredField("mComponent");
			componentField.setAccessible(true);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void convertFromTranslucent(Activity activity) {
		if (activity == null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				if (convertFromTranslucentMethod != null) {
					convertFromTranslucentMethod.invoke(activity);
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * @param activity
	 * @param proxyHandler
	 *            可以为空
	 */
	public static void convertToTranslucent(Activity activity, ProxyHandler proxyHandler) {
		if (activity == null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				if (convertToTranslucentMethod != null) {
					// With no handler the listener argument is null.
					Object listener = null;
					if (proxyHandler != null) {

						listener = proxyHandler.createProxy(translucentListenerClass);
					}

					if (DisplayUtils.getSystemVersion().contains("4.4")) {
						convertToTranslucentMethod.invoke(activity, listener);
					} else {
						// The trailing null fills the ActivityOptions parameter.
						convertToTranslucentMethod.invoke(activity, listener, null);
					}
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
