/*
 * Caches resources on the DiskStorage from the supplier, under a byte limit. Each key maps to the
 * hex MD5 of its text, which names its files. A complete insert first checks the limit, writes a
 * temporary outside the lock, then commits it and updates the size and count in CacheStats under
 * mLock. The stats are filled lazily by scanning all entries at the first check; above the limit,
 * the oldest entries are evicted down to 90 percent of it.
 */
package com.velbedex.fresco.cache.disk;

import com.velbedex.fresco.binaryresource.BinaryResource;
import com.velbedex.fresco.binaryresource.FileBinaryResource;
import com.velbedex.fresco.cache.common.CacheErrorLogger;
import com.velbedex.fresco.cache.common.CacheEventListener;
import com.velbedex.fresco.cache.common.CacheKey;
import com.velbedex.fresco.cache.common.WriterCallback;
import com.velbedex.fresco.common.disk.DiskTrimmableRegistry;
import com.velbedex.fresco.common.time.Clock;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** File cache on a DiskStorage, kept under a size limit by evicting the oldest entries. */
public class DiskStorageCache implements FileCache {
    protected static final Class<?> TAG = DiskStorageCache.class;

    protected final DiskStorageSupplier mStorageSupplier;
    protected final CacheEventListener mCacheEventListener;
    protected final CacheErrorLogger mCacheErrorLogger;
    protected final CacheStats mCacheStats = new CacheStats();
    protected final Clock mClock = new Clock() {
        @Override
        public long now() {
            return System.currentTimeMillis();
        }
    };
    /**
     * Guards storage reads, commits, removals and eviction so that the stats stay in step with the
     * files on disk.
     */
    protected final Object mLock = new Object();
    private final EntryEvictionComparatorSupplier mComparatorSupplier;
    private final long mMaxCacheSize;

    public DiskStorageCache(DiskStorageSupplier diskStorageSupplier,
                            EntryEvictionComparatorSupplier entryEvictionComparatorSupplier, Params params,
                            CacheEventListener cacheEventListener, CacheErrorLogger cacheErrorLogger,
                            DiskTrimmableRegistry diskTrimmableRegistry) {
        mStorageSupplier = diskStorageSupplier;
        mComparatorSupplier = entryEvictionComparatorSupplier;
        mMaxCacheSize = params.mMaxCacheSize;
        mCacheEventListener = cacheEventListener;
        mCacheErrorLogger = cacheErrorLogger;
    }

    public static class Params {
        final long mMaxCacheSize;

        public Params(long maxCacheSize) {
            mMaxCacheSize = maxCacheSize;
        }
    }

    public static class CacheStats {
        /**
         * Until set runs, size and count are not known; set overwrites whatever increments came
         * before it.
         */
        private boolean mInitialized;
        private long mSize, mCount;

        public synchronized boolean isInitialized() {
            return mInitialized;
        }

        public synchronized void set(long size, long count) {
            mSize = size;
            mCount = count;
            mInitialized = true;
        }

        public synchronized long getSize() {
            return mSize;
        }

        public synchronized void increment(long sizeIncrement, long countIncrement) {
            mSize += sizeIncrement;
            mCount += countIncrement;
        }

        /**
         * Clearing the flag makes the next limit check rescan the storage.
         */
        public synchronized void reset() {
            mInitialized = false;
            mSize = mCount = 0;
        }
    }

    /** Hex MD5 of the key text. */
    protected String getResourceId(CacheKey key) {
        try {
            // Each digest byte becomes two lowercase hex digits after masking to 0..255: byte -1
            // gives "ff", so the id is 32 characters long.
            byte[] d = MessageDigest.getInstance("MD5").digest(key.toString().getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            // If hashing fails the id falls back to the decimal hash code of the key text, which
            // may start with a minus sign.
            return String.valueOf(key.toString().hashCode());
        }
    }

    @Override
    public File getResourceFile(CacheKey key) {
        try {
            // The path is returned whether or not the file exists; a storage that cannot be
            // supplied gives null.
            return mStorageSupplier.get().getContentFile(getResourceId(key));
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public BinaryResource getResource(CacheKey key) {
        try {
            synchronized (mLock) {
                BinaryResource resource = mStorageSupplier.get().getResource(getResourceId(key), key);
                if (resource == null) {
                    mCacheEventListener.onMiss();
                } else {
                    mCacheEventListener.onHit();
                }
                return resource;
            }
        } catch (IOException e) {
            // Failure to supply or read the storage counts as a read exception, not a miss.
            mCacheEventListener.onReadException();
            return null;
        }
    }

    protected FileBinaryResource createTemporaryResource(String resourceId, CacheKey key) throws IOException {
        // The limit is checked before the new bytes are written, so they count only once commit
        // updates the stats.
        maybeEvictFilesInCacheDir();
        return mStorageSupplier.get().createTemporary(resourceId, key);
    }

    protected void deleteTemporaryResource(FileBinaryResource temporary) {
        File f = temporary.getFile();
        // With DefaultDiskStorage a committed temporary was renamed away and no longer exists, so
        // this removes only files left by a failed write or commit.
        if (f != null && f.exists()) f.delete();
    }

    @Override
    public BinaryResource insert(CacheKey key, WriterCallback callback, boolean isTmp) throws IOException {
        mCacheEventListener.onWriteAttempt();
        String resourceId = getResourceId(key);
        if (isTmp) {
            // A partial download goes into its tmp/conf pair and is not committed as content.
            mStorageSupplier.get().updateResource(resourceId, mStorageSupplier.get().getTmpAndConf(resourceId, key), callback, key, true);
            // Partial writes skip the limit check and leave the stats unchanged.
            return null;
        }
        FileBinaryResource temporary = createTemporaryResource(resourceId, key);
        try {
            // The write runs outside mLock, so a slow callback does not block reads or other
            // commits.
            mStorageSupplier.get().updateResource(resourceId, temporary, callback, key, false);
            synchronized (mLock) {
                File existing = mStorageSupplier.get().getContentFile(resourceId);
                boolean replaced = existing != null && existing.exists();
                long oldSize = replaced ? existing.length() : 0;
                BinaryResource committed = mStorageSupplier.get().commit(resourceId, temporary, key);
                // Stats change by the size difference and count only new entries: replacing 300
                // bytes with 500 adds 200 and no entry, while a new 500-byte entry adds 500 and
                // one.
                mCacheStats.increment(committed.size() - oldSize, replaced ? 0 : 1);
                return committed;
            }
        } finally {
            deleteTemporaryResource(temporary);
        }
    }

    @Override
    public BinaryResource getTempAndConf(CacheKey key) {
        return null;
    }

    @Override
    public void remove(CacheKey key) {
        synchronized (mLock) {
            try {
                long size = mStorageSupplier.get().remove(getResourceId(key));
                // Stats change only when bytes were freed; a failed delete returns -1 and an empty
                // file 0, and both leave size and count as they were.
                if (size > 0) mCacheStats.increment(-size, -1);
            } catch (IOException e) {
                mCacheErrorLogger.logError(CacheErrorLogger.CacheErrorCategory.OTHER, TAG, "remove", e);
            }
        }
    }

    @Override
    public void clearAll() {
        synchronized (mLock) {
            try {
                mStorageSupplier.get().clearAll();
            } catch (IOException e) {
                mCacheErrorLogger.logError(CacheErrorLogger.CacheErrorCategory.OTHER, TAG, "clearAll", e);
            }
            // The stats are reset even if clearing failed, so the next limit check rescans what is
            // actually on disk.
            mCacheStats.reset();
        }
    }

    /** Counts the files on first use, then evicts while the cache is above its limit. */
    protected void maybeEvictFilesInCacheDir() throws IOException {
        synchronized (mLock) {
            if (!mCacheStats.isInitialized()) {
                long size = 0, count = 0;
                // The scan counts every listed entry, including the ctmp and conf files of partial
                // downloads.
                for (DiskStorage.Entry e : mStorageSupplier.get().getEntries()) {
                    size += e.getSize();
                    count++;
                }
                mCacheStats.set(size, count);
            }
            if (mCacheStats.getSize() > mMaxCacheSize) {
                // Eviction goes down to 90 percent of the limit, not just under it: a 100 MB limit
                // with 105 MB stored targets 90 MB, leaving about 15 MB to delete.
                evictAboveSize(mMaxCacheSize * 9 / 10, CacheEventListener.EvictionReason.CACHE_FULL);
            }
        }
    }

    protected void evictAboveSize(long desiredSize, CacheEventListener.EvictionReason reason) throws IOException {
        DiskStorage storage = mStorageSupplier.get();
        // Called with mLock held; freed bytes are compared against toDelete, e.g. 15 MB to free
        // with oldest entries of 10 and 8 MB removes both, 18 MB.
        long toDelete = mCacheStats.getSize() - desiredSize;
        long deleted = 0;
        int count = 0;
        for (DiskStorage.Entry entry : getSortedEntries(storage.getEntries())) {
            if (deleted >= toDelete) break;
            long size = storage.remove(entry);
            // Failed deletes (-1) and empty files are not counted as evicted.
            if (size > 0) {
                deleted += size;
                count++;
            }
        }
        mCacheStats.increment(-deleted, -count);
        // Purging runs after the stats update, and files it deletes are not subtracted from them.
        storage.purgeUnexpectedResources();
        reportEviction(reason, count, deleted);
    }

    /** Oldest first, in the order of the eviction comparator when one is supplied. */
    protected Collection<DiskStorage.Entry> getSortedEntries(Collection<DiskStorage.Entry> entries) {
        List<DiskStorage.Entry> sorted = new ArrayList<>(entries);
        Comparator<DiskStorage.Entry> comparator = mComparatorSupplier != null ? mComparatorSupplier.get() : null;
        if (comparator == null) {
            comparator = new Comparator<DiskStorage.Entry>() {
                @Override
                public int compare(DiskStorage.Entry a, DiskStorage.Entry b) {
                    // Timestamps are compared directly rather than subtracted, since the
                    // difference of two longs does not fit the int result.
                    return a.getTimestamp() < b.getTimestamp() ? -1 : a.getTimestamp() == b.getTimestamp() ? 0 : 1;
                }
            };
        }
        // Collections.sort is stable, so entries with equal timestamps keep the storage's listing
        // order.
        Collections.sort(sorted, comparator);
        return sorted;
    }

    protected void reportEviction(CacheEventListener.EvictionReason reason, int itemCount, long itemSize) {
        mCacheEventListener.onEviction(reason, itemCount, itemSize);
    }
}
