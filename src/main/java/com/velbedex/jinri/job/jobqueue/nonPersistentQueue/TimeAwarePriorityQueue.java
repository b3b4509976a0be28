/*
 * Splits jobs by readiness into two sorted sub-queues of a MergedQueue. A job that is ready when
 * it is placed goes to set S0, ordered by the given comparator, and a delayed job goes to S1,
 * ordered by a DelayComparator wrapped around that comparator. A TimeAwareComparator over the same
 * comparator is passed to the parent. Counting ready jobs needs an explicit time.
 */
package com.velbedex.jinri.job.jobqueue.nonPersistentQueue;

import com.velbedex.jinri.job.jobqueue.Job;

import java.util.Collection;
import java.util.Comparator;

public class TimeAwarePriorityQueue extends MergedQueue {
    public TimeAwarePriorityQueue(int maxSize, Comparator<Job> comparator) {
        super(maxSize, comparator,new TimeAwareComparator(comparator));
    }

    @Override
    protected SetId selectSetId(Job job) {
        // The set is chosen from the clock at the moment of the call.
        return job.getDelayUntilNs() <= System.nanoTime()  ? SetId.S0 : SetId.S1;
    }

    @Override
    protected SubQueue createQueue(SetId setId, int maxSize, Comparator<Job> comparator) {
        if (setId == SetId.S0) {
            return new SortedSubQueue(comparator);
        }
        return new SortedSubQueue(new DelayComparator(comparator));
    }

    @Override
    public JobCountResult countReadyJobsAt(long nanoTime, Collection<String> excludeIds) {
        // Every job in S0 counts as ready, only S1 jobs that are ready at nanoTime are added, and
        // the two results are merged.
        return super.countInSet(SetId.S0, excludeIds).mergeWith(super.countReadyInSet(SetId.S1,nanoTime, excludeIds));
    }

    @Override
    public JobCountResult countJobsNeedTime(Collection<String> excluded) {
        // Callers must use countReadyJobsAt and pass a time instead.
        throw new UnsupportedOperationException("cannot call time aware priority queue's count ready jobs w/o providing a time");
    }

}
