package com.velbedex.fresco.cache.disk;

import com.velbedex.fresco.binaryresource.BinaryResource;
import com.velbedex.fresco.cache.common.CacheKey;
import com.velbedex.fresco.cache.common.WriterCallback;

import java.io.File;
import java.io.IOException;

public interface FileCache {
    BinaryResource getResource(CacheKey key);

    /** The file the committed resource of this key lives in (it may not exist yet). */
    File getResourceFile(CacheKey key);

    BinaryResource insert(CacheKey key, WriterCallback callback, boolean isTmp) throws IOException;

    BinaryResource getTempAndConf(CacheKey key);

    void remove(CacheKey key);

    void clearAll();
}
