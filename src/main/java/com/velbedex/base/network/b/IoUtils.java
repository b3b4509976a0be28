/*
 * Byte and file helpers covering gzip expansion, Base64-wrapped Java serialization and file reads
 * guarded by a per-path read-write lock. The readers append 4096-byte chunks to a GrowableBuffer
 * and copy it out at the end. Most methods swallow IO failures and return null or an empty string,
 * but deserialize lets them propagate. Locks come from one shared map keyed by path string. Code
 * holding the write lock from getFileLock for the same absolute path therefore blocks these reads.
 */
package com.velbedex.base.network.b;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.GZIPInputStream;

import com.velbedex.base.network.http.model.GrowableBuffer;

import org.apache.commons.codec.binary.Base64;

public class IoUtils {
	// Locks are never dropped, so a lock in use is never replaced by a new one.
	private static HashMap<String , ReadWriteLock > lockMap = new HashMap<String , ReadWriteLock>();
	
	
	/**
	 * GZIP解压
	 */
	public static byte[] gunzip(byte[] data) {
		byte[] result = null;
		// Null or empty input returns null without opening a stream.
		if (data != null && data.length > 0) {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			GZIPInputStream gs = null;
			try {
				gs = new GZIPInputStream(bais);
				final int MAX_LENGTH = 4096;
				int len;
				GrowableBuffer buffer = new GrowableBuffer(0);
				byte[] bytes = new byte[MAX_LENGTH];
				// Each read yields up to 4096 bytes; -1 marks the end of the decompressed stream.
				while ((len = gs.read(bytes)) != -1) {
					buffer.append(bytes, 0, len);
				}

				// Reached only if decompression completes; a corrupt or truncated stream throws
				// first and leaves result null.
				result = buffer.toByteArray();
			} catch (IOException e) {
				
			} finally {
				try {
					bais.close();
					if (gs != null) {
						gs.close();
					}
				} catch (IOException e) {
					// A failure while closing also discards an already decoded result.
					result = null;
				}
			}
		}

		return result;
	}
	
	public static String serialize(Object object) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ObjectOutputStream oo = null;
		String result = null;
		try {
			oo = new ObjectOutputStream(bo);
			// A graph containing a non-Serializable object throws NotSerializableException, an
			// IOException, so the method returns an empty string.
			oo.writeObject(object);

			byte[] bytes = bo.toByteArray();
			bytes = Base64.encodeBase64(bytes);
			result = new String(bytes);
		} catch (OutOfMemoryError e) {

		} catch (IOException e) {

		} finally {
			try {
				if (oo != null) {
					oo.close();
				}
			} catch (IOException e) {

			}
		}

		// Serialization failures, including OutOfMemoryError, give an empty string rather than
		// null.
		if (result == null) {
			result = "";
		}

		return result;
	}
	
	public static Object deserialize(String base64Text) throws Exception {
		Object object = null;
		// A null argument throws NullPointerException here, before any decoding.
		byte[] bytes = base64Text.getBytes();
		bytes = Base64.decodeBase64(bytes);
		
		// Text that decodes to zero bytes returns null. Stream and class-loading errors from
		// readObject propagate to the caller.
		if (bytes != null && bytes.length != 0) {

			ByteArrayInputStream bi = null;
			ObjectInputStream oi = null;
			
			try {
				bi = new ByteArrayInputStream(bytes);
				oi = new ObjectInputStream(bi);
				object = oi.readObject();
			} finally {
				try {
					if (oi != null) {
						oi.close();
					}
					if (bi != null) {
						bi.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		return object;
	}
	
	public static ReadWriteLock getFileLock(String path) {
		// Synchronizing on the map makes the lookup and insert atomic, so two threads asking for
		// one path get the same lock.
		synchronized (lockMap) {
			if (path == null) {
				throw new NullPointerException("can not lock a null file");
			}

			ReadWriteLock lock = lockMap.get(path);
			if (lock == null) {
				lock = new ReentrantReadWriteLock();
				lockMap.put(path, lock);
			}

			return lock;
		}
	}
	
	/**
	 * 读取文件
	 */
	public static String readText(String path) {
		// A null or empty path gives an empty string; otherwise the file is decoded as UTF-8.
		if (path != null && path.length() > 0) {
			return readText(new File(path) , "utf-8");
		}
		
		return "";
	}
	
	/**
	 * 读取文件 ( 指定编码 )
	 */
	public static String readText(File file, String charset) {
		// A missing or unreadable file yields null bytes, which ends as an empty string.
		byte[] bytes = readBytes(file);
		
		String text = "";
		if (bytes != null && bytes.length > 0) {
			// With no charset, the platform default decodes the bytes. An unsupported charset
			// leaves the text empty.
			if (charset == null || charset.length() <= 0) {
				text = new String(bytes);
			} else {
				try {
					text = new String(bytes, charset);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		
		return text;
	}

	/**
	 * 读取文件
	 */
	public static byte[] readBytes(File file) {
		// Integer.MAX_VALUE serves as an effectively unlimited cap.
		return readBytesLimited(file, Integer.MAX_VALUE);
	}

	/**
	 * 读取文件
	 * 
	 * maxSize 读取最大长度
	 * 
	 */
	public static byte[] readBytesLimited(File file, long maxSize) {
		if (file != null) {
			final int sMaxDataCache = 4096;
			// Read locks are shared, so concurrent reads of one file proceed together and only a
			// write-lock holder blocks them.
			Lock readLock = getFileLock( file.getAbsolutePath()).readLock();

			try {
				readLock.lock();

				// A missing file skips reading and falls through to return null.
				if (file.exists()) {
					byte[] buffer = new byte[sMaxDataCache];
					InputStream stream = null;
					byte[] result = null;

					try {
						stream = new FileInputStream(file);
						GrowableBuffer growableBuffer = new GrowableBuffer(0);
						int len;
						while ((len = stream.read(buffer, 0, sMaxDataCache)) != -1) {
							growableBuffer.append(buffer, 0, len);
							// The cap is checked only after each whole chunk, so the result can
							// pass maxSize by less than one chunk. For example, maxSize 5000 stops
							// after the second full read, holding 8192 bytes. A maxSize of zero or
							// less means no cap.
							if (maxSize > 0 && growableBuffer.getSize() >= maxSize) {
								break;
							}
						}
						result = growableBuffer.toByteArray();
					} catch (FileNotFoundException e) {
					} catch (IOException e) {
					} finally {
						if (stream != null) {
							try {
								stream.close();
							} catch (IOException e) {
								// A failure while closing discards bytes already read and returns
								// null.
								result = null;
							}
						}
					}
					return result;
				}
			} finally {
				// Unlocking in finally ensures an exception during the read never leaves the lock
				// held.
				readLock.unlock();
			}
		}

		return null;
	}

}
