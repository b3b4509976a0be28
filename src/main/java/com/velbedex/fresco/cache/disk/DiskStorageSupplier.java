/*
 * Supplies the DiskStorage the cache works on; get may throw IOException.
 */
package com.velbedex.fresco.cache.disk;

import java.io.IOException;

public interface DiskStorageSupplier {
    DiskStorage get() throws IOException;
}
