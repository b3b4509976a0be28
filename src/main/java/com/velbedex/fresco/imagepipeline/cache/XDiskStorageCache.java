/*
 * Extends the disk storage cache so that writes flagged isTmp go to a temp and conf resource kept
 * in storage, instead of the usual temporary-then-commit path. A tmp write first queues a
 * background eviction pass, then updates the tmp resource in place and counts its temp size in the
 * stats without committing it. Before any size-based eviction, every continue-temp or conf entry
 * is removed, and the superclass eviction runs only if the cache is still over its limit. mLock
 * guards commit and lookup, and mCacheStats is adjusted for each file added or removed.
 */
package com.velbedex.fresco.imagepipeline.cache;

import com.velbedex.fresco.binaryresource.BinaryResource;
import com.velbedex.fresco.binaryresource.FileBinaryResource;
import com.velbedex.fresco.cache.common.CacheErrorLogger;
import com.velbedex.fresco.cache.common.CacheEventListener;
import com.velbedex.fresco.cache.common.CacheKey;
import com.velbedex.fresco.cache.common.WriterCallback;
import com.velbedex.fresco.cache.disk.DiskStorage;
import com.velbedex.fresco.cache.disk.DiskStorageCache;
import com.velbedex.fresco.cache.disk.DiskStorageSupplier;
import com.velbedex.fresco.cache.disk.EntryEvictionComparatorSupplier;
import com.velbedex.fresco.common.disk.DiskTrimmableRegistry;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class XDiskStorageCache extends DiskStorageCache {

    /**
     * Executor for the eviction runnable; when null, tmp writes never schedule eviction.
     */
    private Executor mExecutor;

    private static final String UPDATE_RUNNABLE = "XDiskCacheRunnable";
    /**
     * 48 hours in milliseconds, the age limit used by evictOvertimeFiles.
     */
    private static final long FILECACHE_OVERTIME = TimeUnit.HOURS.toMillis(48);
    private Runnable mUpdateCacheRunnable = new Runnable() {
        private AtomicBoolean isRunning = new AtomicBoolean(false);
        public void run() {
            try {
                // A run that finds the flag set returns at once instead of starting a second
                // eviction pass. The flag is cleared in finally, so an exception cannot leave it
                // stuck.
                if (!isRunning.get()){
                    isRunning.set(true);
                    try {
                        // Locks the runnable itself, so at most one pass runs at a time even if
                        // two runs both see the flag clear.
                        synchronized (this){
                            maybeEvictFilesInCacheDir();
                        }
                    } finally {
                        isRunning.set(false);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    public XDiskStorageCache(DiskStorageSupplier supplier, EntryEvictionComparatorSupplier evictionComparatorSupplier, Params params, CacheEventListener cacheEventListener, CacheErrorLogger cacheErrorLogger, DiskTrimmableRegistry diskTrimmableRegistry, Executor executor) {
        super(supplier, evictionComparatorSupplier, params, cacheEventListener, cacheErrorLogger, diskTrimmableRegistry);
        this.mExecutor = executor;
    }

    public BinaryResource insert(CacheKey key, WriterCallback callback, boolean isTmp) throws IOException {
        this.mCacheEventListener.onWriteAttempt();
        String resourceId = this.getResourceId(key);
        try {
            FileBinaryResource temporary;
            // Normal writes go to a fresh temporary file that commit then moves into place; tmp
            // writes instead update the storage's existing temp and conf resource for this key.
            if (!isTmp){
                temporary = this.createTemporaryResource(resourceId, key);
            } else {
                startUpdateRunnable();
                temporary = mStorageSupplier.get().getTmpAndConf(resourceId, key);
            }
            try {
                mStorageSupplier.get().updateResource(resourceId, temporary, callback, key, isTmp);
                return this.commitResource(resourceId, key, temporary, isTmp);
            } finally {
                // Only the per-write temporary file is deleted; the tmp resource must survive for
                // later reads and removal.
                if (!isTmp){
                    this.deleteTemporaryResource(temporary);
                }
            }
        } catch (IOException e) {
            // The listener is told of the failure before the exception is rethrown unchanged to
            // the caller.
            this.mCacheEventListener.onWriteException();
            e.printStackTrace();
            throw e;
        }
    }

    protected FileBinaryResource commitResource(String resourceId, CacheKey key, FileBinaryResource temporary, boolean isTmp) throws IOException {
        synchronized (mLock){
            FileBinaryResource committed;
            if (!isTmp){
                File existing = this.mStorageSupplier.get().getContentFile(resourceId);
                // Stats track the change in size, not the new size. Replacing a 300-byte file with
                // 500 bytes adds 200 bytes and 0 entries, while a new 500-byte file adds 500 bytes
                // and 1 entry.
                boolean replaced = existing != null && existing.exists();
                long oldSize = replaced ? existing.length() : 0;
                committed = (FileBinaryResource)this
                        .mStorageSupplier.get().commit(resourceId, temporary, key);
                mCacheStats.increment(committed.size() - oldSize, replaced ? 0 : 1);
            } else {
                // Tmp resources are never committed. Only their temp size and one entry are
                // counted, and null is returned, so insert's caller gets no resource.
                mCacheStats.increment(temporary.tempSize(), 1);
                committed = null;
            }
            return committed;
        }
    }

    protected void startUpdateRunnable(){
        if (mExecutor != null){
            mExecutor.execute(mUpdateCacheRunnable);
        }
    }

    public BinaryResource getTempAndConf(CacheKey key){
        try {
            synchronized(this.mLock) {
                // Held under mLock so the lookup does not interleave with a commit; an IOException
                // is printed and null returned.
                String docFile = this.getResourceId(key);
                return this.mStorageSupplier.get().getTmpAndConf(docFile, key);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void evictAboveSize(long mMaxCacheSize, CacheEventListener.EvictionReason reason) throws IOException {
        // Runs on every eviction, so temp and conf files are dropped first and the normal eviction
        // only frees what is still over the limit. For example, at 120 MB with a 100 MB limit and
        // 30 MB of temp files, super is never called.
        removeAllTempAndConfFile();

        if (mCacheStats.getSize() > mMaxCacheSize){
            super.evictAboveSize(mMaxCacheSize, reason);
        }

    }

    private void removeAllTempAndConfFile(){
        try {
            int deleteCount = 0;
            DiskStorage diskStorage = mStorageSupplier.get();
            long pSumDeleted = 0;
            try {
                Collection<DiskStorage.Entry> entries = diskStorage.getEntries();
                // The sort order does not change which entries go, since every continue-temp or
                // conf entry is removed regardless of position.
                Collection<DiskStorage.Entry> sortedEntries = getSortedEntries(entries);

                Iterator<DiskStorage.Entry> valueIterator = sortedEntries.iterator();

                DiskStorage.Entry mEntry;
                long deleted;
                while (valueIterator.hasNext()){
                    mEntry = valueIterator.next();

                    if (mEntry.isContinueTemp() || mEntry.isConf()){
                        deleted = diskStorage.remove(mEntry);
                        // Only removals that report freed bytes are counted, so failed or empty
                        // deletions leave the stats alone.
                        if (deleted > 0L) {
                            pSumDeleted += deleted;
                            ++deleteCount;
                        }
                    }
                }

            } catch (IOException e) {
                this.mCacheErrorLogger.logError(CacheErrorLogger.CacheErrorCategory.EVICTION, TAG, "evictAboveSize: " + e.getMessage(), e);
                throw e;
            } finally {
                // In finally so deletions made before an IOException are still subtracted. The
                // rethrown error is then printed by the outer catch and not passed on.
                mCacheStats.increment(-pSumDeleted, -deleteCount);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @SuppressWarnings("unused")
    private void evictOvertimeFiles(CacheEventListener.EvictionReason reason){
        try {
            DiskStorage storage = this.mStorageSupplier.get();
            Collection entries = storage.getEntries();
            Collection sortedEntries = getSortedEntries(entries);
            long sumDeleted = 0;
            int numItemsDeleted = 0;
            Iterator mEntry = sortedEntries.iterator();

            long newValueSize;

            // entries are sorted, so stop at the first one that is not yet overtime
            while (mEntry.hasNext()){
                DiskStorage.Entry entry = (DiskStorage.Entry) mEntry.next();
                // Age is the clock's now minus the entry timestamp. With the 48-hour limit, an
                // entry written 50 hours ago is removed and one written 10 hours ago ends the
                // loop.
                if ((this.mClock.now() - entry.getTimestamp()) < FILECACHE_OVERTIME){
                    break;
                }

                newValueSize = storage.remove(entry);
                if (newValueSize > 0L) {
                    sumDeleted += newValueSize;
                    ++numItemsDeleted;
                }
            }

            this.mCacheStats.increment(-sumDeleted, -numItemsDeleted);
            entries = storage.getEntries();
            // After removal, files the storage does not recognise are purged, and the listener
            // gets the count and bytes freed.
            storage.purgeUnexpectedResources();
            this.reportEviction(reason, numItemsDeleted, sumDeleted);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
