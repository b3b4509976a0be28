package com.velbedex.jinri.job.jobqueue;

/** Job priorities: a higher value runs first. */
public interface JobPriority {
    int LOW = 1;
    int MEDIUM = 5;
    int NORMAL = MEDIUM;
    int DEFAULT = MEDIUM;
    int HIGH = 10;
}
