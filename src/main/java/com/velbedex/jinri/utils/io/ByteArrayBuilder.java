/*
 * Accumulates byte slices into one growing array: append copies each slice after the bytes already
 * held, expanding storage when needed, and toByteArray returns an exact-length copy of what was
 * written so far.
 */
package com.velbedex.jinri.utils.io;

public final class ByteArrayBuilder {

    private int count;

    private byte[] buffer;

    public ByteArrayBuilder(int capacity) {
        if (capacity < 0) {
            throw new IllegalArgumentException("Buffer capacity may not be negative");
        }
        this.buffer = new byte[capacity];
    }

    private void expand(int i) {
        // Doubles capacity but never below what is needed; from capacity 0 doubling gives 0 so i
        // wins, and a full 4-byte buffer receiving 10 bytes grows to max(8, 14) = 14.
        byte[] newbuf = new byte[Math.max(this.buffer.length << 1, i)];
        System.arraycopy(this.buffer, 0, newbuf, 0, this.count);
        this.buffer = newbuf;
    }

    public void append(final byte[] b, int off, int len) {
        if (b == null) {
            return;
        }
        // The off + len < 0 test catches int overflow of the sum.
        if ((off < 0) || (off > b.length) || (len < 0)
                ||
                ((off + len) < 0) ||
                ((off + len) > b.length)) {
            throw new IndexOutOfBoundsException();
        }
        if (len == 0) {
            return;
        }
        int newcount = this.count + len;
        if (newcount > this.buffer.length) {
            expand(newcount);
        }
        System.arraycopy(b, off, this.buffer, this.count, len);
        this.count = newcount;
    }

    public byte[] toByteArray() {
        byte[] newbuf = new byte[this.count];
        if (this.count > 0) {
            System.arraycopy(this.buffer, 0, newbuf, 0, this.count);
        }
        return newbuf;
    }

    public int getCount() {
        return this.count;
    }
}
