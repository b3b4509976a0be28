/*
 * Keeps a set of config listeners and hands each one its keyed value from ServerConfigManager
 * after a config load.
 */
package com.velbedex.jinri.module.config;

import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigDispatcher {

    /**
     * A copy-on-write list lets listeners be added or removed while notifyListeners is iterating.
     * The loop walks a snapshot.
     */
    private CopyOnWriteArrayList<ConfigListener> listeners = new CopyOnWriteArrayList<ConfigListener>();

    public void addListener(ConfigListener listener) {
        if(listener == null) {
            return;
        }
        // Each listener is registered at most once, so it is notified at most once per load.
        if(listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(ConfigListener listener) {
        if(listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    public void notifyListeners(ServerConfigManager manager) {
        for(ConfigListener config : listeners) {
            if(config == null) {
                continue;
            }
            // A listener with no key still gets a callback, with null. A keyed listener gets ""
            // when the key is missing or no config has loaded.
            if(config.getConfigKey() != null) {
                String value = manager.getConfigValue(config.getConfigKey());
                config.onConfigLoaded(value);
            } else {
                config.onConfigLoaded(null);
            }
        }
    }
}
