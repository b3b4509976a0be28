package com.velbedex.jinri.job.jobqueue;

/** State of a job id in a {@link JobQueue}. */
public enum JobStatus {
    WAITING_NOT_READY, WAITING_READY, RUNNING, UNKNOWN
}
