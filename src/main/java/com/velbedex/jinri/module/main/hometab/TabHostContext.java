/*
 * Gives tab content access to the hosting activity, a handler and the page type.
 */
package com.velbedex.jinri.module.main.hometab;

import android.app.Activity;
import android.os.Handler;

import com.velbedex.jinri.module.feed.view.cell.PageType;

/**
 * tab context
 */

public interface TabHostContext {

    Activity getActivity();

    Handler getHandler();

    PageType getPageType();

}
