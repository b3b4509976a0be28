package com.velbedex.jinri.utils;

import java.util.Properties;

/** Event properties that skip null keys and values instead of throwing. */
public class PropertiesSafeWrapper extends Properties {
    @Override
    public synchronized Object put(Object key, Object value) {
        return key == null || value == null ? null : super.put(key, value);
    }
}
