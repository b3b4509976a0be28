/*
 * Holds the reading and drawing state of one GIF stream. readResource0 clears it, readBlock0
 * parses the header and global palette, and for each frame readBitmap fills pixels with decoded
 * indices. decodeBitmapData then composes those over the previous frame into bitmap, and
 * resetFrame saves the frame's disposal and rectangle for the next one. Read errors set status to
 * 1 instead of throwing, so callers poll hasError.
 */
package com.velbedex.jinri.job.image.gif;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;

/**
 * GIF stream parsing and LZW decoding shared by the frame decoders. Subclasses read the block
 * introducers; readBitmap decodes a frame's pixel indices and decodeBitmapData draws them, over
 * the previous frame as its disposal method asks, into bitmap.
 */
public abstract class DecoderBase {
    /**
     * LZW codes are at most 12 bits wide, so the code tables need 4096 entries.
     */
    private static final int MAX_STACK_SIZE = 4096;

    /** 0 ok, 1 format error, 2 open error. */
    protected int status;
    protected String header;
    protected BufferedInputStream inputStream;
    /**
     * A GIF data sub-block holds at most 255 bytes, so 256 always fits one.
     */
    protected byte[] block = new byte[256];
    protected int blockSize;
    protected int frameLeft, frameTop, frameWidth, frameHeight;
    protected boolean localColorTableFlag, interlace, transparency;
    protected int localColorTableSize, bgIndex, transparentIndex, bgColor, delay;
    protected int[] localColorTable, activeColorTable, globalColorTable;
    protected Bitmap bitmap;
    protected int canvasWidth, canvasHeight;
    /**
     * Stays 1 unless a Netscape extension supplies a count.
     */
    protected int loopCount = 1;

    /**
     * dispose belongs to the frame being read, while lastDispose and the last* fields describe the
     * frame drawn before it.
     */
    private int dispose, lastDispose;
    private int lastLeft, lastTop, lastWidth, lastHeight, lastBgColor;
    /**
     * The canvas the next frame is composed over; after a disposal-3 frame it still holds the
     * image from before that frame.
     */
    private int[] lastPixels;
    private byte[] pixels;
    private short[] prefix;
    private byte[] suffix, pixelStack;

    /** Resets the state before a stream is read. */
    protected void readResource0() {
        status = 0;
        header = null;
        loopCount = 1;
        globalColorTable = localColorTable = activeColorTable = null;
        lastPixels = null;
        dispose = lastDispose = 0;
        transparency = false;
        delay = 0;
    }

    /** Reads the header, the logical screen descriptor and the global color table. */
    protected void readBlock0() {
        StringBuilder id = new StringBuilder();
        // Six signature bytes, GIF followed by a version; any other start sets status 1.
        for (int i = 0; i < 6; i++) id.append((char) readByte());
        header = id.toString();
        if (!header.startsWith("GIF")) {
            status = 1;
            return;
        }
        canvasWidth = readShort();
        canvasHeight = readShort();
        int packed = readByte();
        boolean gctFlag = (packed & 0x80) != 0;
        // The low three bits give 2 to the power of bits+1 colors: 0 gives 2, 7 gives 256.
        int gctSize = 2 << (packed & 7);
        bgIndex = readByte();
        readByte(); // pixel aspect ratio
        if (gctFlag && !hasError()) {
            globalColorTable = readColorTable(gctSize);
            // bgIndex is a byte and the table always has 256 slots, so the lookup stays in range.
            bgColor = globalColorTable != null ? globalColorTable[bgIndex] : 0;
        }
    }

    public boolean hasError() {
        return status != 0;
    }

    protected int readByte() {
        try {
            int b = inputStream.read();
            // End of stream returns 0 and sets status 1, so read loops must check hasError to
            // stop.
            if (b < 0) status = 1;
            return b < 0 ? 0 : b;
        } catch (Exception e) {
            status = 1;
            return 0;
        }
    }

    protected int readShort() {
        // Little-endian: bytes 0x40 then 0x01 give 320.
        return readByte() | (readByte() << 8);
    }

    protected void readGraphicControlExt() {
        readByte(); // block size
        int packed = readByte();
        // Bits 2 to 4 hold the disposal method, and 0 (unspecified) is handled as 1, which leaves
        // the frame in place.
        dispose = (packed & 0x1c) >> 2;
        if (dispose == 0) dispose = 1;
        transparency = (packed & 1) != 0;
        // The delay is stored in hundredths of a second, so 10 becomes 100 ms.
        delay = readShort() * 10;
        transparentIndex = readByte();
        readByte(); // terminator
    }

    /** Reads the next data sub-block into block; returns its size. */
    protected int readBlock() {
        blockSize = readByte();
        int n = 0;
        if (blockSize > 0) {
            try {
                while (n < blockSize) {
                    int count = inputStream.read(block, n, blockSize - n);
                    if (count < 0) break;
                    n += count;
                }
            } catch (Exception ignored) {
            }
            // A short block marks a format error; the bytes read so far stay in block.
            if (n < blockSize) status = 1;
        }
        return n;
    }

    protected void readNetscapeExt() {
        do {
            readBlock();
            // Sub-block id 1 carries the loop count as a little-endian short in bytes 1 and 2.
            if (block[0] == 1) loopCount = (block[1] & 0xff) | ((block[2] & 0xff) << 8);
        } while (blockSize > 0 && !hasError());
    }

    /** Skips the sub-blocks up to the next terminator. */
    protected void skip() {
        do {
            readBlock();
        } while (blockSize > 0 && !hasError());
    }

    protected int[] readColorTable(int ncolors) {
        int nbytes = 3 * ncolors;
        byte[] c = new byte[nbytes];
        int n = 0;
        try {
            while (n < nbytes) {
                int count = inputStream.read(c, n, nbytes - n);
                if (count < 0) break;
                n += count;
            }
        } catch (Exception ignored) {
        }
        if (n < nbytes) {
            status = 1;
            return null;
        }
        // Always 256 entries, so any 8-bit index is in range; slots past ncolors stay 0, which
        // decodeBitmapData draws as see-through.
        int[] tab = new int[256];
        for (int i = 0, j = 0; i < ncolors; i++) {
            int r = c[j++] & 0xff, g = c[j++] & 0xff, b = c[j++] & 0xff;
            tab[i] = 0xff000000 | (r << 16) | (g << 8) | b;
        }
        return tab;
    }

    /** LZW-decodes the current frame's image data into color indices. */
    protected void readBitmap() {
        int npix = frameWidth * frameHeight;
        // The index buffer is reused across frames and only grows.
        if (pixels == null || pixels.length < npix) pixels = new byte[npix];
        if (prefix == null) {
            prefix = new short[MAX_STACK_SIZE];
            suffix = new byte[MAX_STACK_SIZE];
            pixelStack = new byte[MAX_STACK_SIZE + 1];
        }
        int dataSize = readByte();
        // For dataSize 8, clear is 256, end-of-information is 257, the first free code is 258, and
        // codes start 9 bits wide.
        int clear = 1 << dataSize, endOfInformation = clear + 1, available = clear + 2;
        int oldCode = -1, codeSize = dataSize + 1, codeMask = (1 << codeSize) - 1;
        for (int code = 0; code < clear; code++) {
            prefix[code] = 0;
            suffix[code] = (byte) code;
        }
        int datum = 0, bits = 0, count = 0, first = 0, top = 0, pi = 0, bi = 0;
        for (int i = 0; i < npix; ) {
            if (top == 0) {
                // Fills datum a byte at a time from the current sub-block and reads a new block
                // when one runs out; an empty or missing block ends decoding.
                if (bits < codeSize) {
                    if (count == 0) {
                        count = readBlock();
                        if (count <= 0) break;
                        bi = 0;
                    }
                    datum += (block[bi] & 0xff) << bits;
                    bits += 8;
                    bi++;
                    count--;
                    continue;
                }
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;
                // A code beyond the next free slot cannot be valid, so decoding stops and the rest
                // is padded.
                if (code > available || code == endOfInformation) break;
                // Clear resets the code width and the table, and makes the next code a literal.
                if (code == clear) {
                    codeSize = dataSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = -1;
                    continue;
                }
                // The first code after a clear is output directly and becomes the previous code.
                if (oldCode == -1) {
                    pixelStack[top++] = suffix[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                int inCode = code;
                // When the code is not yet in the table, its string is the previous string plus
                // that string's first index, so first is pushed and the previous code is expanded.
                if (code == available) {
                    pixelStack[top++] = (byte) first;
                    code = oldCode;
                }
                // Walks the prefix chain pushing suffixes; the stack is popped one index per outer
                // step, which puts the string back in order.
                while (code > clear) {
                    pixelStack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xff;
                if (available >= MAX_STACK_SIZE) break;
                pixelStack[top++] = (byte) first;
                prefix[available] = (short) oldCode;
                suffix[available] = (byte) first;
                available++;
                // Widens codes once the next free code needs another bit: with 9-bit codes,
                // available reaching 512 gives width 10 and mask 1023. Codes never exceed 12 bits.
                if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
                    codeSize++;
                    codeMask += available;
                }
                oldCode = inCode;
            }
            // Pops one index per pixel; new codes are read only when the stack is empty.
            top--;
            pixels[pi++] = pixelStack[top];
            i++;
        }
        // Pixels left over after an early stop are set to index 0.
        for (int i = pi; i < npix; i++) pixels[i] = 0;
    }

    /** Draws the decoded indices over the previous frame (per its disposal) into bitmap. */
    protected void decodeBitmapData() {
        // A new canvas-sized array for each frame; the first frame, with lastDispose 0, starts
        // blank.
        int[] dest = new int[canvasWidth * canvasHeight];
        if (lastDispose > 0 && lastPixels != null) {
            // Every nonzero disposal starts from lastPixels, which after a disposal-3 frame is the
            // canvas from before that frame.
            if (lastDispose != 3) System.arraycopy(lastPixels, 0, dest, 0, dest.length);
            if (lastDispose == 2) {
                // Disposal 2 clears the previous frame's rectangle, clipped to the canvas, to its
                // background color, or to 0 when this frame uses transparency.
                int c = transparency ? 0 : lastBgColor;
                for (int y = lastTop; y < lastTop + lastHeight && y < canvasHeight; y++) {
                    for (int x = lastLeft; x < lastLeft + lastWidth && x < canvasWidth; x++) dest[y * canvasWidth + x] = c;
                }
            } else if (lastDispose == 3) {
                System.arraycopy(lastPixels, 0, dest, 0, dest.length);
            }
        }
        int pass = 1, inc = 8, iline = 0;
        for (int i = 0; i < frameHeight; i++) {
            int line = i;
            // Interlaced rows come in four passes: every 8th row from 0, every 8th from 4, every
            // 4th from 2, then every 2nd from 1. With frameHeight 10, the stored rows land on 0,
            // 8, 4, 2, 6, 1, 3, 5, 7 and 9.
            if (interlace) {
                if (iline >= frameHeight) {
                    pass++;
                    switch (pass) {
                        case 2:
                            iline = 4;
                            break;
                        case 3:
                            iline = 2;
                            inc = 4;
                            break;
                        case 4:
                            iline = 1;
                            inc = 2;
                            break;
                    }
                }
                line = iline;
                iline += inc;
            }
            line += frameTop;
            if (line >= canvasHeight) continue;
            // k is the row start, and columns are clipped at the canvas's right edge.
            int k = line * canvasWidth, dx = k + frameLeft, dlim = Math.min(dx + frameWidth, k + canvasWidth);
            int sx = i * frameWidth;
            while (dx < dlim) {
                int c = activeColorTable[pixels[sx++] & 0xff];
                // A color of 0 keeps what is already there, so palette slots holding 0 show the
                // canvas beneath.
                if (c != 0) dest[dx] = c;
                dx++;
            }
        }
        // bitmap must be at least canvasWidth by canvasHeight, or setPixels throws.
        bitmap.setPixels(dest, 0, canvasWidth, 0, 0, canvasWidth, canvasHeight);
        // A disposal-3 frame does not replace lastPixels, so the next frame is drawn over the
        // image from before it.
        if (dispose != 3 || lastPixels == null) lastPixels = dest;
    }

    /** Remembers this frame for the next one's disposal and clears the per-frame state. */
    protected void resetFrame() {
        // Must run after decodeBitmapData and before the next graphic control extension is read,
        // since that extension overwrites dispose.
        lastDispose = dispose;
        lastLeft = frameLeft;
        lastTop = frameTop;
        lastWidth = frameWidth;
        lastHeight = frameHeight;
        lastBgColor = bgColor;
        dispose = 0;
        transparency = false;
        delay = 0;
        localColorTable = null;
    }
}
