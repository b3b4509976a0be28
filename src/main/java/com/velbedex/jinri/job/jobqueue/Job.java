package com.velbedex.jinri.job.jobqueue;

/**
 * What a job queue orders by: priority (higher first), insertion order and the time the job
 * becomes ready. Jobs are ready at once unless a delay was set.
 */
public abstract class Job {
    protected long id;
    protected int priority;
    /** Insertion sequence, set by the queue on each add; keeps equal priorities in FIFO order. */
    long seq;
    protected long delayUntilNs = Long.MIN_VALUE;

    public long getJobId() {
        return id;
    }

    public int getPriority() {
        return priority;
    }

    public long getDelayUntilNs() {
        return delayUntilNs;
    }
}
