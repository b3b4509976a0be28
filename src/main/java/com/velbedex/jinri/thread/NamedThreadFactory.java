/*
 * Names each new pool thread from its prefix and a running number, and leaves thread creation to
 * ThreadHelper.newThread.
 */
package com.velbedex.jinri.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

	/**
	 * Starts at 1, so prefix "list_db" yields "list_db#1", "list_db#2" and so on; AtomicInteger
	 * keeps the numbers distinct when threads are created concurrently.
	 */
	private final AtomicInteger threadCounter = new AtomicInteger(1);
	private String prefix;

	public NamedThreadFactory(String prefix) {
		this.prefix = prefix;
	}

	public Thread newThread(Runnable r) {
		return ThreadHelper.newThread(r, prefix + "#" + threadCounter.getAndIncrement());
	}
}
