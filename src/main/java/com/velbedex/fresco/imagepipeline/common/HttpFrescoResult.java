/*
 * Holds an entity InputStream together with its total length, both set at construction and
 * replaceable through setters.
 */
package com.velbedex.fresco.imagepipeline.common;

import java.io.InputStream;

public class HttpFrescoResult {

    private InputStream entityStream;

    /**
     * Stored as an int, so lengths above Integer.MAX_VALUE cannot be represented.
     */
    private int totalLength;

    public HttpFrescoResult(InputStream entityStream, int totalLength){
        this.entityStream = entityStream;
        this.totalLength = totalLength;
    }

    public InputStream getEntityStream() {
        return entityStream;
    }

    public void setEntityStream(InputStream entityStream) {
        this.entityStream = entityStream;
    }

    public int getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(int totalLength) {
        this.totalLength = totalLength;
    }
}
