/*
 * Orders jobs for a delay-aware queue: jobs whose delay has passed sort before jobs still waiting,
 * a ready pair falls back to the delegate ordering, and a waiting pair sorts by the earlier delay
 * deadline, with the delegate breaking ties.
 */
package com.velbedex.jinri.job.jobqueue.nonPersistentQueue;

import com.velbedex.jinri.job.jobqueue.Job;

import java.util.Comparator;

/**
 * Ready jobs come first and are ordered by the delegate; jobs that are not ready yet
 * are ordered by their delay time.
 */
public class TimeAwareComparator implements java.util.Comparator {
    final Comparator<Job> delegate;

    @Override
    public int compare(Object o1, Object o2) {
        // This is a raw Comparator, so both arguments are cast, and an argument that is not a Job
        // throws ClassCastException.
        return compareReady((Job) o1, (Job) o2);
    }

    public TimeAwareComparator(Comparator<Job> delegate) {
        this.delegate = delegate;
    }

    public int compareReady(Job o1, Job o2) {
        int result = 0;

        // Readiness is judged against one clock reading per call, so the same pair can compare
        // differently later once a delay expires. Example: with now=100, o1 due at 50 and o2 due
        // at 200, o1 is ready and o2 is not, so the result is -1.
        long now = System.nanoTime();
        boolean o1Ready = o1.getDelayUntilNs() <= now;
        boolean o2Ready = o2.getDelayUntilNs() <= now;
        if (o1Ready) {
            result = o2Ready ? delegate.compare(o1, o2) : -1;
        } else {
            if (o2Ready) {
                result = 1;
            } else {
                if (o1.getDelayUntilNs() < o2.getDelayUntilNs()) {
                    result = -1;
                } else if (o1.getDelayUntilNs() > o2.getDelayUntilNs()) {
                    result = 1;
                } else {
                    result = delegate.compare(o1, o2);
                }
            }
        }
        return result;
    }
}
