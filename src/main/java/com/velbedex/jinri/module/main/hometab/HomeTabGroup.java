/*
 * Fans resume, pause and destroy out to registered listeners, in the order they were added.
 */
package com.velbedex.jinri.module.main.hometab;

import com.velbedex.jinri.module.main.LifecycleCallbacks;

import java.util.concurrent.CopyOnWriteArrayList;

public class HomeTabGroup implements LifecycleCallbacks {

    /**
     * Copy-on-write, so a listener added during a callback does not disturb the loop already in
     * progress.
     */
    private CopyOnWriteArrayList<LifecycleCallbacks> listeners = new CopyOnWriteArrayList<>();

    public void addListener(LifecycleCallbacks listener)
    {
        // Null listeners are ignored, and a listener already present (by equals) is not added a
        // second time.
        if (listener == null) {
          return;
        }

        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    @Override
    public void onResume() {
        for (LifecycleCallbacks listener : listeners)
        {
            if (listener != null)
            {
                listener.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        for (LifecycleCallbacks listener : listeners)
        {
            if (listener != null)
            {
                listener.onPause();
            }
        }
    }

    @Override
    public void onDestroy() {
        for (LifecycleCallbacks listener : listeners)
        {
            if (listener != null)
            {
                listener.onDestroy();
            }
        }
    }
}
