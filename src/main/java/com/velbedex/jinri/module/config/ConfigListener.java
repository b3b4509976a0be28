/*
 * Callback that names one config key and receives its value after each load.
 */
package com.velbedex.jinri.module.config;

public interface ConfigListener {

    void onConfigLoaded(String value);

    String getConfigKey();
}
