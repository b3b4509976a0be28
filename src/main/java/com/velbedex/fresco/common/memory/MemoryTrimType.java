/*
 * Low-memory trim cases, split by whether the app is in the foreground.
 */
package com.velbedex.fresco.common.memory;

public enum MemoryTrimType {
    OnSystemLowMemoryWhileAppInForeground, OnSystemLowMemoryWhileAppInBackground
}
