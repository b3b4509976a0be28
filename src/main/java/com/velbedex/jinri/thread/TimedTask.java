/*
 * The type NamedThreadPool checks for when it renames workers and records millisecond enqueue and
 * start times for a task.
 */
package com.velbedex.jinri.thread;

public interface TimedTask extends Runnable{

	 String getTaskName();
	 long getEnqueueTime();
	 long getStartTime();
	 void setEnqueueTime(long enqueueTime);
	 void setStartTime(long startTime);
}
