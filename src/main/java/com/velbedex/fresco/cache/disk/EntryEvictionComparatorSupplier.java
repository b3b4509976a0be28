/*
 * Supplies the eviction order; entries that sort first are removed first.
 */
package com.velbedex.fresco.cache.disk;

import java.util.Comparator;

public interface EntryEvictionComparatorSupplier {
    Comparator<DiskStorage.Entry> get();
}
