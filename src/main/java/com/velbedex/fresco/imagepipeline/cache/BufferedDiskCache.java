/*
 * Base class over a FileCache for encoded images. get reads a key's file on the read executor and
 * wraps the bytes as an EncodedImage. The two-argument put writes on the caller's thread, and
 * subclasses supply the put that runs on an executor. getFile, remove and clearAll pass straight
 * through to the file cache.
 */
package com.velbedex.fresco.imagepipeline.cache;

import com.velbedex.fresco.binaryresource.BinaryResource;
import com.velbedex.fresco.cache.common.CacheKey;
import com.velbedex.fresco.cache.common.WriterCallbacks;
import com.velbedex.fresco.cache.disk.FileCache;
import com.velbedex.fresco.common.references.CloseableReference;
import com.velbedex.fresco.imagepipeline.image.EncodedImage;
import com.velbedex.fresco.imagepipeline.memory.PooledByteBuffer;
import com.velbedex.fresco.imagepipeline.memory.PooledByteBufferFactory;
import com.velbedex.fresco.imagepipeline.memory.PooledByteStreams;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import bolts.Task;

/** Disk cache of encoded images; reads run on the read executor. */
public abstract class BufferedDiskCache {
    protected final FileCache mFileCache;
    protected final PooledByteBufferFactory mPooledByteBufferFactory;
    protected final PooledByteStreams mPooledByteStreams;
    protected final Executor mReadExecutor;
    protected final Executor mWriteExecutor;
    protected final StagingArea mStagingArea = new StagingArea();

    public BufferedDiskCache(FileCache fileCache, PooledByteBufferFactory pooledByteBufferFactory,
                             PooledByteStreams pooledByteStreams, Executor readExecutor, Executor writeExecutor,
                             ImageCacheStatsTracker imageCacheStatsTracker) {
        mFileCache = fileCache;
        mPooledByteBufferFactory = pooledByteBufferFactory;
        mPooledByteStreams = pooledByteStreams;
        mReadExecutor = readExecutor;
        mWriteExecutor = writeExecutor;
    }

    /** The image of this key from the disk, or null. */
    public Task<EncodedImage> get(final CacheKey key, final AtomicBoolean isCancelled) {
        // Task.call runs the callable on mReadExecutor; the task result is the image, or null when
        // the key is not cached, and a thrown exception ends the task as cancelled or faulted.
        return Task.call(new Callable<EncodedImage>() {
            @Override
            public EncodedImage call() throws Exception {
                // Checked once before reading; cancelling after this point does not stop the read.
                if (isCancelled.get()) throw new CancellationException();
                BinaryResource resource = mFileCache.getResource(key);
                if (resource == null) return null;
                // The whole file is read into one array, so the buffer size equals the file
                // length.
                byte[] bytes = resource.read();
                return new EncodedImage(CloseableReference.of(new PooledByteBuffer(bytes, bytes.length)));
            }
        }, mReadExecutor);
    }

    /** Writes the image on the calling thread, so the file exists once the result moves on. */
    public void put(CacheKey key, EncodedImage encodedImage) {
        // An IOException is only printed, and the method returns normally either way.
        try {
            mFileCache.insert(key, WriterCallbacks.from(encodedImage.getInputStream()), false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Writes the image on the write executor; isTmp writes a partial download. */
    public abstract void put(CacheKey key, EncodedImage encodedImage, boolean isTmp);

    /**
     * ImagePipeline.getImageFilePath checks whether the returned file exists before using it.
     */
    public File getFile(CacheKey key) {
        return mFileCache.getResourceFile(key);
    }

    public void remove(CacheKey key) {
        mFileCache.remove(key);
    }

    public void clearAll() {
        mFileCache.clearAll();
    }
}
