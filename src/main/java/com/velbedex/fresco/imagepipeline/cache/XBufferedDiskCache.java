/*
 * Extends the buffered disk cache with a second kind of write, flagged isTmp, and with lookup and
 * removal of the temp and conf files such writes leave behind. put clones the image on the calling
 * thread and hands the clone to the write executor, which streams its bytes into the file cache
 * and then drops the staging entry and closes the clone. getTempAndConf runs on the read executor
 * and turns every failure except cancellation into a null result. removeTempAndConf deletes both
 * files on the write executor. The isTmp flag is passed unchanged down to the file cache's insert.
 */
package com.velbedex.fresco.imagepipeline.cache;

import bolts.Task;

import com.velbedex.fresco.binaryresource.FileBinaryResource;
import com.velbedex.fresco.binaryresource.XFileBinaryResource;
import com.velbedex.fresco.cache.common.CacheKey;
import com.velbedex.fresco.cache.common.WriterCallback;
import com.velbedex.fresco.cache.disk.FileCache;
import com.velbedex.fresco.common.internal.Preconditions;
import com.velbedex.fresco.imagepipeline.image.EncodedImage;
import com.velbedex.fresco.imagepipeline.memory.PooledByteBufferFactory;
import com.velbedex.fresco.imagepipeline.memory.PooledByteStreams;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class XBufferedDiskCache extends BufferedDiskCache {

    private static final String TAG = XBufferedDiskCache.class.toString();

    public XBufferedDiskCache(FileCache fileCache, PooledByteBufferFactory pooledByteBufferFactory
            , PooledByteStreams pooledByteStreams, Executor readExecutor
            , Executor writeExecutor, ImageCacheStatsTracker imageCacheStatsTracker) {
        super(fileCache, pooledByteBufferFactory, pooledByteStreams, readExecutor, writeExecutor, imageCacheStatsTracker);
    }

    /**
     * Runs on the write executor thread. The callback streams the image's bytes straight into the
     * stream the file cache opens. An IOException from the insert is only printed, so put never
     * learns that the write failed.
     */
    protected void writeToDiskCache(final CacheKey key, final EncodedImage encodedImage, final boolean isTmp) {
        try {
            this.mFileCache.insert(key, new WriterCallback() {
                public void write(OutputStream os) throws IOException {
                    XBufferedDiskCache.this.mPooledByteStreams.copy(encodedImage.getInputStream(), os);
                }
            }, isTmp);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the image to the disk cache on the write executor.
     * @param isTmp whether the image is written as tmp and conf cache
     */
    public void put(final CacheKey key, EncodedImage encodedImage, final boolean isTmp) {
        Preconditions.checkNotNull(key);
        Preconditions.checkArgument(EncodedImage.isValid(encodedImage));
        // The clone holds its own reference, so the image stays readable after the caller closes
        // theirs; the background task owns it and must close it.
        final EncodedImage finalEncodedImage = EncodedImage.cloneOrNull(encodedImage);

        try {
            this.mWriteExecutor.execute(new Runnable() {
                public void run() {
                    try {
                        XBufferedDiskCache.this.writeToDiskCache(key, finalEncodedImage, isTmp);
                    } finally {
                        // In finally so the staging entry and the clone are released whether the
                        // write succeeds or throws.
                        XBufferedDiskCache.this.mStagingArea.remove(key, finalEncodedImage);
                        EncodedImage.closeSafely(finalEncodedImage);
                    }

                }
            });
        } catch (Exception e) {
            // Reached when scheduling the task throws; the clone is closed here because no task
            // will close it.
            e.printStackTrace();
            this.mStagingArea.remove(key, encodedImage);
            EncodedImage.closeSafely(finalEncodedImage);
        }

    }

    /**
     * get tmp and conf cache
     */
    public Task<FileBinaryResource> getTempAndConf(final CacheKey key, final AtomicBoolean isCancelled) {
        Preconditions.checkNotNull(key);
        Preconditions.checkNotNull(isCancelled);

        Task<FileBinaryResource> ret;
        try {
            ret = Task.call(new Callable<FileBinaryResource>() {
                public FileBinaryResource call() throws Exception {
                    // Checked only when the task starts, so a cancel that arrives after the read
                    // begins does not stop this task.
                    if (isCancelled.get()) {
                        throw new CancellationException();
                    } else {
                        FileBinaryResource result = null;

                        try {
                            // Any exception from the read is dropped, so the task completes with
                            // null rather than failing, and callers cannot tell a miss from an
                            // error.
                            FileBinaryResource resource = XBufferedDiskCache.this.readTempAndConfFromDisc(key);
                            if (resource != null) {
                                return resource;
                            }
                        } catch (Exception e) {

                        }

                        return result;
                    }
                }
            }, this.mReadExecutor);
        } catch (Exception e) {
            e.printStackTrace();
            // If creating the task throws, the exception is carried in an already-faulted task, so
            // callers get a Task either way.
            ret = Task.forError(e);
        }

        return ret;
    }

    private FileBinaryResource readTempAndConfFromDisc(CacheKey key){
        FileBinaryResource getTempAndConf = null;
        try {
            // The cast expects the file cache to hand back a FileBinaryResource; a
            // ClassCastException, like any other failure here, is swallowed and yields null.
            getTempAndConf = (FileBinaryResource) mFileCache.getTempAndConf(key);
        } catch (Exception e) {

        }
        return getTempAndConf;
    }

    /**
     * remove tmp and conf cache
     */
    public void removeTempAndConf(final CacheKey key){
        // Runs on the write executor and the returned task is discarded, so callers cannot wait
        // for or observe the deletion.
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // The cast requires the file cache to return an XFileBinaryResource. getmTemp and
                // getmConf give the two files, each deleted only if present, and the result of
                // delete is ignored.
                final XFileBinaryResource confFile = ((XFileBinaryResource)mFileCache.getTempAndConf(key));
                if (confFile != null){
                    File file = confFile.getmTemp();
                    if (file != null && file.exists()){
                        file.delete();
                    }

                    file = confFile.getmConf();
                    if (file != null && file.exists()){
                        file.delete();

                    }
                }
                return null;
            }
        }, mWriteExecutor);
    }
}
