/*
 * Abstracts where cached bytes live, keyed by resource id: a readable content resource,
 * temporaries that commit turns into content, a ctmp and conf pair for partial downloads, and a
 * listing of entries with removal for eviction.
 */
package com.velbedex.fresco.cache.disk;

import com.velbedex.fresco.binaryresource.BinaryResource;
import com.velbedex.fresco.binaryresource.FileBinaryResource;
import com.velbedex.fresco.cache.common.CacheKey;
import com.velbedex.fresco.cache.common.WriterCallback;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

public interface DiskStorage {
    File getContentFile(String resourceId);

    BinaryResource getResource(String resourceId, CacheKey key) throws IOException;

    FileBinaryResource createTemporary(String resourceId, CacheKey key) throws IOException;

    /** The temp (partial download) and conf pair of a resource. */
    FileBinaryResource getTmpAndConf(String resourceId, CacheKey key) throws IOException;

    void updateResource(String resourceId, FileBinaryResource resource, WriterCallback callback,
                        CacheKey key, boolean isTmp) throws IOException;

    BinaryResource commit(String resourceId, FileBinaryResource temporary, CacheKey key) throws IOException;

    Collection<Entry> getEntries() throws IOException;

    long remove(Entry entry);

    long remove(String resourceId);

    void purgeUnexpectedResources();

    void clearAll();

    /**
     * One stored file as eviction sees it; size and timestamp feed the size limit and the default
     * oldest-first order.
     */
    interface Entry {
        long getTimestamp();

        long getSize();

        boolean isConf();

        boolean isContinueTemp();
    }
}
