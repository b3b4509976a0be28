/*
 * Reads up to 12 header bytes from a file, or takes a buffer, and tests fixed signatures in a set
 * order, returning the first match or UNKNOWN.
 */
package com.velbedex.fresco.imageformat;

import java.io.FileInputStream;
import java.io.InputStream;

/** Tells the format from the first bytes. */
public class ImageFormatChecker {
    public static ImageFormat getImageFormat(String path) {
        byte[] h = new byte[12];
        int n = 0;
        // Any open or read failure, including a missing file, yields UNKNOWN.
        try (InputStream in = new FileInputStream(path)) {
            // One read may return fewer than 12 bytes, or -1 at end of file; the count guards
            // below then fail and the result is UNKNOWN.
            n = in.read(h);
        } catch (Exception e) {
            return ImageFormat.UNKNOWN;
        }
        return getImageFormat(h, n);
    }

    /**
     * n is the count of valid bytes in h; each test checks n before indexing.
     */
    public static ImageFormat getImageFormat(byte[] h, int n) {
        if (n >= 3 && (h[0] & 0xff) == 0xff && (h[1] & 0xff) == 0xd8 && (h[2] & 0xff) == 0xff) return ImageFormat.JPEG;
        if (n >= 4 && (h[0] & 0xff) == 0x89 && h[1] == 'P' && h[2] == 'N' && h[3] == 'G') return ImageFormat.PNG;
        if (n >= 6 && h[0] == 'G' && h[1] == 'I' && h[2] == 'F' && h[3] == '8') return ImageFormat.GIF;
        if (n >= 2 && h[0] == 'B' && h[1] == 'M') return ImageFormat.BMP;
        if (n >= 12 && h[0] == 'R' && h[1] == 'I' && h[8] == 'W' && h[9] == 'E' && h[10] == 'B' && h[11] == 'P') return ImageFormat.WEBP;
        return ImageFormat.UNKNOWN;
    }
}
