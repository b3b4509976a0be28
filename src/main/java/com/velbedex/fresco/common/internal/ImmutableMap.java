/*
 * Builds a one-entry map that refuses changes, through Collections.singletonMap.
 */
package com.velbedex.fresco.common.internal;

import java.util.Collections;
import java.util.Map;

public class ImmutableMap {
    public static <K, V> Map<K, V> of(K k, V v) {
        return Collections.singletonMap(k, v);
    }
}
