/*
 * Decodes GIF frames one at a time from a file path or a stream, on top of parsing state held in
 * the base class. Each constructor calls readStream, which wraps the source in a buffered stream
 * and reads the header. getNextFrame and prefetchNext then pull frames through fetchFrame,
 * parseFrame and readImageFrame. With looping on, reaching the trailer reopens the source and
 * decoding restarts at the first frame. Public methods are synchronized because they share the
 * stream, the prefetched frame and the ended flag.
 */
package com.velbedex.jinri.job.image.gif;

import android.graphics.Bitmap;

import com.velbedex.jinri.job.image.core.gif.GifDecoder;
import com.velbedex.jinri.system.Application;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Gif 解码
 */
public class GifFrameDecoder extends DecoderBase implements GifDecoder {
    /**
     * Source file for the path constructor; reopen() reads it again when decoding loops back to
     * the start.
     */
    private File file;
    private String path;

    /** gif 是否加载完成 */
    private boolean loaded = false;

    /** 是否循环解码：到达结尾后重新打开并从头开始 */
    private boolean cacheFrames = true;
    /** 预先读取的下一帧 */
    private GifFrame nextFrame = null;
    /** gif 是否为 apk 内嵌的资源 */
    private boolean fromResource;
    /** 资源id */
    private int resourceId;
    /** 是否到达 TRAILER */
    private boolean ended = false;

    /**
     * Opening the file throws before any parsing if it cannot be opened; otherwise the header is
     * read at once and status records the outcome.
     */
    public GifFrameDecoder(String path) throws FileNotFoundException {
        this.path = path;
        this.file = new File(path);
        readStream(new FileInputStream(this.file));
    }

    /** Parses GIF bytes from a stream (no file to reopen: read it once, without looping). */
    public GifFrameDecoder(InputStream in) {
        readStream(in);
    }

    /**
     * Zero means the header parsed; readStream sets 1 for a format error and 2 for a null stream.
     */
    public boolean isSuccess() {
        return status == 0;
    }

    /**
     * 设置是否循环解码
     */
    @Override
    public synchronized void setCacheFrames(boolean cache) {
        cacheFrames = cache;
    }

    /**
     * 获取下一帧
     */
    @Override
    public synchronized GifFrame getNextFrame() {
        // A prefetched frame is handed out once and then cleared, so the following call decodes a
        // new one.
        GifFrame fetch = nextFrame;
        if (fetch == null) {
            fetch = fetchFrame(cacheFrames);
        } else {
            nextFrame = null;
        }
        return fetch;
    }

    @Override
    public synchronized boolean prefetchNext() {
        // With looping off, nothing more is read once the trailer has been seen; with looping on,
        // the trailer causes a restart inside parseFrame.
        if (cacheFrames || !ended) {
            nextFrame = fetchFrame(cacheFrames);
        }
        // The flag stays true after the trailer until resetEnded clears it, even when this
        // prefetch has already restarted from the first frame.
        return ended;
    }

    @Override
    public synchronized void release() {
        // Clearing loaded here means every reopen() resets it, and only a decoded frame sets it
        // again.
        loaded = false;
        this.nextFrame = null;
        header = null;
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    @Override
    public synchronized void resetEnded() {
        this.ended = false;
    }

    /**
     * Returns the resulting status, so a caller can tell a format error (1) from a missing stream
     * (2).
     */
    private int readStream(InputStream is) {
        // 初始化, 初始化状态等信息
        readResource0();
        if (is != null) {
            // 准备解码数据
            if (!(is instanceof BufferedInputStream)) {
                is = new BufferedInputStream(is);
            }
            // The cast holds because any other stream type was wrapped just above.
            this.inputStream = (BufferedInputStream) is;
            // 核心开始解 gif 图片的头信息及块大小到  globalColorTable
            readBlock0();
            if (hasError()) {
                // 格式错误
                status = 1;
            }
        } else {
            // 打开失败
            status = 2;
        }
        return status;
    }

    private int readResource() {
        InputStream inputStream = Application.getInstance().getResources().openRawResource(resourceId);
        return readStream(inputStream);
    }

    private void reopen() {
        // The old stream is closed first, so each restart holds only one open source.
        release();
        InputStream inputStream = null;
        try {
            if (!fromResource) {
                inputStream = new FileInputStream(this.file);
                readStream(inputStream);
            } else {
                readResource();
            }
        } catch (Exception e) {
            // A failed open or parse is swallowed; only the stream opened in this method is
            // closed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e1) {
                }
            }
        }
    }

    /**
     * 数据加载
     */
    private GifFrame fetchFrame(boolean end) {
        // When parseFrame still returns null with looping on and a frame decoded earlier, the
        // source is reopened and parsed once more before null is returned.
        GifFrame frame = parseFrame(end);
        if (frame == null) {
            if (end && loaded) {
                // 遇到0x3B标志，重新开始
                reopen();
                frame = parseFrame(end);
            }
        }
        if (!loaded && frame != null) {
            loaded = true;
        }
        return frame;
    }

    /**
     * 读取数据直到解出一帧或到达结尾
     */
    private GifFrame parseFrame(boolean end) {
        boolean frameDecoded = false;
        boolean eof = false;
        GifFrame gifFrame = null;
        try {
            while (!frameDecoded && !hasError()) {
                int code = readByte();
                // Each pass reads one block introducer byte: 0x2C starts an image, 0x3B is the
                // trailer, 0x21 an extension, 0x00 is passed over, and any other value marks a
                // format error that ends the loop.
                switch (code) {
                    case 0x2C:  // 图片帧
                        gifFrame = readImageFrame();
                        frameDecoded = true;
                        break;
                    case 0x3B:  // GIF 结尾 (trailer)
                        this.ended = true;
                        eof = true;
                        frameDecoded = true;
                        break;
                    case 0x21:  // EXTENSION_INTRODUCER  0x21
                        int extensionCode = readByte();
                        switch (extensionCode) { // Extension label.
                            case 0xF9:
                                // graphics control extension
                                readGraphicControlExt();
                                break;
                            case 0xFF:
                                // application extension
                                readBlock();
                                StringBuilder app = new StringBuilder();
                                // The application identifier and authentication code fill the
                                // first 11 bytes of the block just read.
                                for (int i = 0; i < 11; i++) {
                                    app.append((char) block[i]);
                                }
                                if (app.toString().equals("NETSCAPE2.0")) {
                                    readNetscapeExt();
                                } else {
                                    skip();
                                }
                                break;
                            default: // 不认识的扩展字段
                                skip();
                        }
                        break;
                    case 0x00: // ignore 0x00
                        break;
                    default:
                        // 格式错误
                        status = 1;
                }
            }
            if (hasError()) {
                gifFrame = null;
            }
            // At the trailer with looping on, the source is reopened and the first frame parsed
            // with looping off, so one call restarts at most once and the recursion stops there.
            if (eof && end) {
                try {
                    reopen();
                    gifFrame = parseFrame(false);
                } catch (Exception ignore) {
                }
            }
        } catch (Exception e) {
        }
        return gifFrame;
    }

    /**
     * 读取一帧gif图像
     */
    private GifFrame readImageFrame() {
        GifFrame gifFrame = null;

        // (sub)image position & dimensions.
        frameLeft = readShort();
        frameTop = readShort();
        frameWidth = readShort();
        frameHeight = readShort();

        // Packed byte: 0x80 is the local table flag, 0x40 interlace, and the low three bits n give
        // a table of 2 << n entries, e.g. n = 7 gives 256 and n = 0 gives 2.
        int packed = readByte();
        localColorTableFlag = (packed & 0x80) != 0; // 1 - local color table
        // 2 - interlace flag
        interlace = (packed & 0x40) != 0;
        // local color table size
        localColorTableSize = 2 << (packed & 7);
        if (localColorTableFlag) {
            // 开始读取
            localColorTable = readColorTable(localColorTableSize);
            activeColorTable = localColorTable;
        } else {
            activeColorTable = globalColorTable;
            // With the global table, a background index equal to the transparent index makes the
            // background color fully transparent.
            if (bgIndex == transparentIndex) {
                bgColor = 0;
            }
        }

        int save = 0;
        // The transparent entry is zeroed for this frame only; each exit path below puts the saved
        // color back, because the same table serves later frames.
        if (transparency) {
            if (activeColorTable != null) {
                save = activeColorTable[transparentIndex];
                activeColorTable[transparentIndex] = 0;
            }
        }

        if (activeColorTable == null) {
            // 格式错误
            status = 1;
        }

        if (!hasError()) {
            // 开始读块
            readBitmap();
            skip();
            if (hasError()) {
                return gifFrame;
            }

            boolean decodeError = false;
            try {
                // Each frame gets a new canvas-sized ARGB_4444 bitmap; if allocation fails for any
                // reason, out of memory included, the frame is dropped and null returned.
                bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_4444);
                decodeError = false;
            } catch (OutOfMemoryError e) {
                decodeError = true;
            } catch (Throwable e) {
                decodeError = true;
            }
            if (decodeError){
                if (transparency) {
                    activeColorTable[transparentIndex] = save;
                }
                return gifFrame;
            }

            try {
                decodeBitmapData(); // decode pixel data
            } catch (OutOfMemoryError e) {
                if (transparency) {
                    activeColorTable[transparentIndex] = save;
                }
                return gifFrame;
            } catch (Throwable e) {
                if (transparency) {
                    activeColorTable[transparentIndex] = save;
                }
                return gifFrame;
            }
            // The frame pairs the decoded bitmap with the current delay value.
            gifFrame = new GifFrame(bitmap, delay);
            int[] dest = new int[canvasWidth * canvasHeight];
            bitmap.getPixels(dest, 0, canvasWidth, 0, 0, canvasWidth, canvasHeight);
            // reset to default color table.
            if (transparency) {
                activeColorTable[transparentIndex] = save;
            }
            resetFrame();
        }
        return gifFrame;

    }
}
