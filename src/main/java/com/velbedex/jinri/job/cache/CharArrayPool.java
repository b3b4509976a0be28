/*
 * Holds free char arrays and a running total of their lengths, and shrinks them when asked to
 * trim. NORMAL removes arrays from the end of the list until the total is no more than maxSize.
 * LOW_MEMORY empties the list and resets the total to 0. Both paths lock on the list.
 */
package com.velbedex.jinri.job.cache;

import com.velbedex.jinri.utils.io.TrimLevel;

import java.util.ArrayList;
import java.util.List;

public class CharArrayPool {
	public static String TAG = "GC_FOR_ALLOC CharArrayPool";
	private int currentSize;
	private List<char[]> freeArrays = new ArrayList<char[]>();
	private int maxSize;

	public void trim(TrimLevel level) {
		switch (level) {
		case NORMAL:
			synchronized (this.freeArrays) {
				if (this.currentSize > this.maxSize) {
						int size = this.freeArrays.size(); // 取出空闲数组大小
						for (int i = size - 1; i >= 0; --i)// 依次遍历数组，每次都清除一条，直到currentSize不大于maxSize，跳出遍历
						{
							// The total is checked again before each removal, so the loop stops as
							// soon as it fits.
							if (this.currentSize > this.maxSize) {
								this.currentSize -= this.freeArrays.get(i).length;
								this.freeArrays.remove(i);
							} else {
								return;
							}
						}
				}
			}
			break;
		case LOW_MEMORY:
			synchronized (this.freeArrays) {
				this.freeArrays.clear(); // 清空内存
				this.currentSize = 0;
			}
			break;
		}
	}
}
