/*
 * A tab that supplies its view through getView and accepts a Refresh handler and a refreshing
 * state, besides resume, pause and destroy.
 */
package com.velbedex.jinri.module.main;

import com.velbedex.jinri.module.feed.presenter.Refresh;
import com.velbedex.jinri.widget.ViewProvider;

public interface RefreshableTab<T extends ViewProvider> extends LifecycleCallbacks{
    void setRefresh(Refresh refresh);

    void setRefreshing(boolean refreshing);

    T getView();
}
