/*
 * Base class for pool tasks that keeps a fixed task name plus enqueue and start timestamps;
 * subclasses supply run(). NamedThreadPool writes both timestamps only when
 * DisplayUtils.isDebugEnabled() is true; otherwise they stay 0.
 */
package com.velbedex.jinri.thread;

public abstract class TimedRunnable implements TimedTask{
	private long enqueueTime;
	private long startTime;
	private final String taskName;

	public TimedRunnable(String taskName){
		this.taskName = taskName;
	}
	@Override
	public String getTaskName() {
		return taskName;
	}

	@Override
	public long getEnqueueTime() {
		return enqueueTime;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public void setEnqueueTime(long enqueueTime) {
		this.enqueueTime = enqueueTime;
	}

	@Override
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
}
