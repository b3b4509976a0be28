package com.velbedex.jinri.job.jobqueue;

/**
 * A job run by {@link JobQueue}: {@link #execute2()} does the work on a queue thread; a failure
 * runs it again while {@link #onFailure2(Throwable)} asks for it and the retry limit allows.
 */
public abstract class BaseJob extends Job {
    private volatile boolean cancelled;
    private volatile Thread runner;
    private final Object runnerLock = new Object();

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** A cancelled job does not start; with mayInterrupt a running job's thread is interrupted. */
    public void cancel(boolean mayInterrupt) {
        cancelled = true;
        synchronized (runnerLock) {
            Thread t = runner;
            if (mayInterrupt && t != null) {
                t.interrupt();
            }
        }
    }

    /** Called when the job enters the queue. */
    public void onWriteStart() {
    }

    /** Called on the queue thread before the first run. */
    protected void onReadStart() {
    }

    public abstract void execute2() throws Throwable;

    /** Called by the job's user when it is done with the job's result. */
    public void onReadFinish2() {
    }

    /** @return true to run the job again */
    protected boolean onFailure2(Throwable throwable) {
        return false;
    }

    void run(int retryLimit) {
        runner = Thread.currentThread();
        try {
            onReadStart();
            for (int run = 1; !cancelled; run++) {
                try {
                    execute2();
                    return;
                } catch (Throwable t) {
                    if (!onFailure2(t) || run >= retryLimit) {
                        return;
                    }
                }
            }
        } finally {
            synchronized (runnerLock) {
                runner = null;
                // A cancel's interrupt must not reach the next job of this thread.
                Thread.interrupted();
            }
        }
    }
}
