/*
 * Byte buffer that appends slices of other arrays, grows its backing array on demand and hands out
 * a copy of just the valid bytes.
 */
package com.velbedex.base.network.http.model;

public final class GrowableBuffer {
	private int size;
	private byte[] data;

	public GrowableBuffer(int capacity) {
		if (capacity < 0) {
			throw new IllegalArgumentException("Buffer capacity may not be negative");
		}
		this.data = new byte[capacity];
	}

	private void ensureCapacity(int requiredCapacity) {
		// Doubles the capacity unless the request is larger. With capacity 16384 holding 16000
		// bytes, appending 1000 gives max(32768, 17000) = 32768. From capacity 0, doubling yields
		// 0, so the required size wins.
		int newCapacity = Math.max(this.data.length << 1, requiredCapacity);
		byte[] olddata = this.data;
		this.data = new byte[newCapacity];
		System.arraycopy(olddata, 0, this.data, 0, this.size);
	}

	public void append(byte[] b, int off, int len) {
		if (b == null) {
			return;
		}
		// The off + len < 0 test catches int overflow when both values are large.
		if ((off < 0) || (off > b.length) || (len < 0) || ((off + len) < 0) || ((off + len) > b.length)) {
			throw new IndexOutOfBoundsException();
		}
		if (len == 0) {
			return;
		}
		int newsize = this.size + len;
		if (newsize > this.data.length) {
			ensureCapacity(newsize);
		}
		System.arraycopy(b, off, this.data, this.size, len);
		this.size = newsize;
	}

	public void clear() {
		this.size = 0;
	}

	public byte[] toByteArray() {
		byte[] b = new byte[this.size];
		if (this.size > 0) {
			System.arraycopy(this.data, 0, b, 0, this.size);
		}
		return b;
	}

	public int getSize() {
		return size;
	}
}
