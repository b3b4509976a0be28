/*
 * Thread subclass that passes its group, task and name on to Thread; start adds nothing beyond the
 * superclass call.
 */
package com.velbedex.jinri.thread;

public class NamedThread extends Thread {

	public NamedThread() {
		super();
	}

	public NamedThread(ThreadGroup group, Runnable runnable, String threadName) {
		super(group, runnable, threadName);
	}

	@Override
	public synchronized void start() {
		super.start();
	}
}
