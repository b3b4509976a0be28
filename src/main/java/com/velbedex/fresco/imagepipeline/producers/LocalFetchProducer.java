/*
 * Reads a local image on the given executor and delivers its bytes as one final EncodedImage. open
 * picks the stream by uri scheme, and the bytes are copied into a pooled buffer. Any error while
 * opening or copying goes to the consumer's onFailure instead of producing a result.
 */
package com.velbedex.fresco.imagepipeline.producers;

import android.content.Context;
import android.net.Uri;

import com.velbedex.fresco.common.internal.ByteStreams;
import com.velbedex.fresco.common.references.CloseableReference;
import com.velbedex.fresco.imagepipeline.image.EncodedImage;
import com.velbedex.fresco.imagepipeline.memory.PooledByteBuffer;
import com.velbedex.fresco.imagepipeline.memory.PooledByteBufferFactory;
import com.velbedex.fresco.imagepipeline.memory.PooledByteBufferOutputStream;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.Executor;

/** Reads file://, res:///id, content:// and android.resource:// sources. */
public class LocalFetchProducer implements Producer<EncodedImage> {
    private final Context mContext;
    private final Executor mExecutor;
    private final PooledByteBufferFactory mFactory;

    public LocalFetchProducer(Context context, Executor executor, PooledByteBufferFactory factory) {
        mContext = context;
        mExecutor = executor;
        mFactory = factory;
    }

    @Override
    public void produceResults(final Consumer<EncodedImage> consumer, ProducerContext context) {
        final Uri uri = context.getImageRequest().getSourceUri();
        // Opening and copying run on the executor, so produceResults returns before any byte is
        // read.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                PooledByteBuffer buffer;
                // try-with-resources closes both the input stream and the pooled output stream,
                // even when the copy throws.
                try (InputStream in = open(uri);
                     PooledByteBufferOutputStream os = mFactory.newOutputStream()) {
                    ByteStreams.copy(in, os);
                    buffer = os.toByteBuffer();
                } catch (Throwable t) {
                    consumer.onFailure(t);
                    return;
                }
                EncodedImage image = new EncodedImage(CloseableReference.of(buffer));
                try {
                    consumer.onNewResult(image, true);
                } finally {
                    image.close();
                }
            }
        });
    }

    private InputStream open(Uri uri) throws Exception {
        String scheme = uri.getScheme();
        // A uri with no scheme is treated as a plain file path.
        if (scheme == null || "file".equals(scheme)) return new FileInputStream(uri.getPath());
        if ("res".equals(scheme)) {
            // The last path segment must parse as an integer resource id, as
            // newBuilderWithResourceId builds it, so id 42 opens raw resource 42. A non-numeric
            // segment throws NumberFormatException, which reaches onFailure.
            return mContext.getResources().openRawResource(Integer.parseInt(uri.getLastPathSegment()));
        }
        InputStream in = mContext.getContentResolver().openInputStream(uri);
        if (in == null) throw new java.io.FileNotFoundException(uri.toString());
        return in;
    }
}
