package com.velbedex.fresco.binaryresource;

import java.io.IOException;
import java.io.InputStream;

//二进制文件资源对象
public interface BinaryResource {

    /**
     * Reads and returns the full contents of this binary resource.
     *
     * @return byte array of this resource
     * @throws IOException
     */
    byte[] read() throws IOException;

    InputStream openStream() throws IOException;

    long size();
    /**
     * Size of any temporary file; XFileBinaryResource returns 0 when there is none.
     */
    long tempSize();
}
