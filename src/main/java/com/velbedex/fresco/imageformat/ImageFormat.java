/*
 * Formats the header check can report; UNKNOWN covers everything else.
 */
package com.velbedex.fresco.imageformat;

public enum ImageFormat {
    JPEG, PNG, GIF, BMP, WEBP, UNKNOWN
}
