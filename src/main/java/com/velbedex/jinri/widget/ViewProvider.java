/*
 * Supplies a view of type T on request.
 */
package com.velbedex.jinri.widget;

import android.view.View;

/**
 * View提供者接口
 */
public interface ViewProvider<T extends View> {

	T getView();

}
