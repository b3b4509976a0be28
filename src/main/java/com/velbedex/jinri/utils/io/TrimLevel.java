package com.velbedex.jinri.utils.io;

/**
 * ByteArrayPools.trimAll()的参数. 决定trim内存力度
 * 
 */
public enum TrimLevel {
	/* Trim buffers down to the size limit */
	NORMAL,
	/* Clear all buffers */
	LOW_MEMORY
}
