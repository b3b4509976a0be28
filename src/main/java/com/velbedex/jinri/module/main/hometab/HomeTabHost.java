/*
 * Callbacks the presenters use to reach the hosting tab: its root layout, activity and handler,
 * plus notifications for page scroll, selection, destruction and refresh.
 */
package com.velbedex.jinri.module.main.hometab;

import android.app.Activity;
import android.os.Handler;
import android.widget.RelativeLayout;

public interface HomeTabHost {

    RelativeLayout getRootLayout();

    Activity getActivity();

    Handler getHandler();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onScrollChanged(int l, int t);

    void onPageDestroyed(int position);

    void onPageSelected(int position);

    void onRefresh();

    void onRefreshDone();

}
