/*
 * Pools reusable byte arrays and GrowableBuffer objects behind one lazily created shared instance.
 * Callers take an object with an obtain method and hand it back through the matching recycle
 * method. When a pool is empty, a new 16384-byte object is created. Each pool keeps at most 10
 * returned objects and drops any beyond that.
 */
package com.velbedex.base.network.http.model;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

/** byte数组与GrowableBuffer的对象池 */
public class BufferPool {
	private static volatile BufferPool instance;
	private int maxSize = Integer.MAX_VALUE;	// 默认值
	private final Set<Object> objectSet = new HashSet();
	
	private byte[] emptyArray = new byte[0];
	private boolean enabled = false;
	
	private final Queue<byte[]> byteArrayBackup = new LinkedList<byte[]>();
	/** byte数组池，新建的byte数组大小为16384 */
	private final Queue<byte[]> byteArrayPool = new LinkedList<byte[]>();
	/** 可变大小byte缓冲池，新建的buffer大小为16384，
	 * 有效数据超过163840字节的buffer不会放回池中
	 */
	private final Queue<GrowableBuffer> bufferPool = new LinkedList<GrowableBuffer>();
	
	/**
	 * Double-checked locking on the volatile field means only one instance is built, even when
	 * several threads make the first call at once.
	 */
	public static BufferPool getInstance(){
		if (instance == null) {
			synchronized (BufferPool.class) {
				if (instance == null) {
					instance = new BufferPool(Integer.MAX_VALUE);
				}
			}
		}
		return instance;
	}
	
	private BufferPool(int size){
		this.maxSize = size;
	}
	
	public byte[] obtainByteArray() {
		byte[] byteArray = null;
		synchronized (byteArrayPool) {
			byteArray = byteArrayPool.poll();
		}
		//[从缓存中获取不到 就创建]
		if (byteArray == null) {
			// The allocation happens outside the lock, so a cache miss does not hold up other
			// callers.
			byteArray = new byte[16384];
		}
		return byteArray;
	}
	
	public void recycleByteArray(byte[] data) {
		if (data != null) {
			synchronized (byteArrayPool) {
				// Arrays of any length are accepted, so a later obtainByteArray call may return an
				// array that is not 16384 bytes long.
				if (byteArrayPool.size() < 10) {	//缓存的数量小于默认最大数量
					byteArrayPool.offer(data);
				}
			}
		}
	}
	
	public GrowableBuffer obtainBuffer() {
		GrowableBuffer buffer = null;
		synchronized (bufferPool) {
			buffer = bufferPool.poll();
		}
		if (buffer == null) {
			buffer = new GrowableBuffer(16384);
		}
		return buffer;
	}
	
	/** 回收GrowableBuffer，其中的数据会被清空 */
	public void recycleBuffer(GrowableBuffer buffer) {
		// The limit tests the valid data, not the capacity: a buffer grown to 327680 bytes but
		// holding 100000 bytes is still kept, along with its large backing array.
		if (buffer != null && buffer.getSize() <= 163840) {
			buffer.clear();			// [清空实际存储的有效数据(字节)数]
			synchronized (bufferPool) {
				if (bufferPool.size() < 10) {
					bufferPool.offer(buffer);
				}
			}
		}
	}
	
	
}
