/*
 * An abstract job queue that splits jobs between two sorted sets chosen by a subclass, creating
 * each set lazily through createQueue. Each set orders its own jobs by the comparator. poll
 * compares only the two heads with the merge comparator and removes the winner. Counting is left
 * to subclasses, which combine the per-set counts offered here.
 */
package com.velbedex.jinri.job.jobqueue.nonPersistentQueue;

import com.velbedex.jinri.job.jobqueue.Job;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * A queue kept as two sorted sets (chosen per job by {@link #selectSetId}); the next job is the
 * first of the two set heads under the merge comparator.
 */
public abstract class MergedQueue {
    public enum SetId { S0, S1 }

    private final int maxSize;
    private final Comparator<Job> comparator;
    private final Comparator mergeComparator;
    private final SubQueue[] queues = new SubQueue[SetId.values().length];

    public MergedQueue(int maxSize, Comparator<Job> comparator, Comparator mergeComparator) {
        this.maxSize = maxSize;
        this.comparator = comparator;
        this.mergeComparator = mergeComparator;
    }

    protected abstract SetId selectSetId(Job job);

    protected abstract SubQueue createQueue(SetId setId, int maxSize, Comparator<Job> comparator);

    public abstract JobCountResult countReadyJobsAt(long nanoTime, Collection<String> excludeIds);

    public abstract JobCountResult countJobsNeedTime(Collection<String> excludeIds);

    private SubQueue queue(SetId setId) {
        int i = setId.ordinal();
        if (queues[i] == null) {
            // Created on first use with the queue's max size and job comparator. The max size is
            // only passed on; nothing here enforces it.
            queues[i] = createQueue(setId, maxSize, comparator);
        }
        return queues[i];
    }

    public void offer(Job job) {
        queue(selectSetId(job)).offer(job);
    }

    /** @return whether the job was queued */
    public boolean remove(Job job) {
        boolean removed = false;
        for (SetId id : SetId.values()) {
            // Both sets are searched, so removal works even if selectSetId would now pick the
            // other set. The non-short-circuit |= makes sure both calls run.
            removed |= queue(id).remove(job);
        }
        return removed;
    }

    @SuppressWarnings("unchecked")
    public Job poll() {
        Job a = queue(SetId.S0).peek(), b = queue(SetId.S1).peek();
        // When both heads exist, the merge comparator decides and a tie of 0 goes to the S0 head.
        // An empty set yields the other set's head, and the result is null when both are empty.
        Job next = a == null ? b : (b == null || mergeComparator.compare(a, b) <= 0 ? a : b);
        if (next != null) {
            // Removal scans both sets by identity, so its cost is linear in their sizes.
            remove(next);
        }
        return next;
    }

    public int size() {
        return queue(SetId.S0).size() + queue(SetId.S1).size();
    }

    protected JobCountResult countInSet(SetId setId, Collection<String> excludeIds) {
        // Long.MAX_VALUE as the time makes every job count as ready, so this counts all jobs of
        // the set that are not excluded.
        return queue(setId).countReadyAt(Long.MAX_VALUE, excludeIds);
    }

    protected JobCountResult countReadyInSet(SetId setId, long nanoTime, Collection<String> excludeIds) {
        return queue(setId).countReadyAt(nanoTime, excludeIds);
    }

    public interface SubQueue {
        void offer(Job job);

        boolean remove(Job job);

        Job peek();

        int size();

        /** Counts the jobs ready at nanoTime whose id is not excluded. */
        JobCountResult countReadyAt(long nanoTime, Collection<String> excludeIds);
    }

    public static class SortedSubQueue implements SubQueue {
        private final TreeSet<Job> jobs;

        public SortedSubQueue(Comparator<Job> comparator) {
            jobs = new TreeSet<>(comparator);
        }

        @Override
        public void offer(Job job) {
            // TreeSet ignores a job that compares 0 to one it already holds, so the comparator
            // must tell distinct jobs apart.
            jobs.add(job);
        }

        /** By identity, as a queued job's sort key may have changed since it was added. */
        @Override
        public boolean remove(Job job) {
            // A linear scan is used because a TreeSet lookup by comparator could miss a job whose
            // fields changed after insertion.
            for (Iterator<Job> it = jobs.iterator(); it.hasNext(); ) {
                if (it.next() == job) {
                    it.remove();
                    return true;
                }
            }
            return false;
        }

        @Override
        public Job peek() {
            // first() throws on an empty TreeSet, hence the check.
            return jobs.isEmpty() ? null : jobs.first();
        }

        @Override
        public int size() {
            return jobs.size();
        }

        @Override
        public JobCountResult countReadyAt(long nanoTime, Collection<String> excludeIds) {
            int count = 0;
            for (Job job : jobs) {
                if (job.getDelayUntilNs() <= nanoTime
                        && (excludeIds == null || !excludeIds.contains(String.valueOf(job.getJobId())))) {
                    count++;
                }
            }
            return new JobCountResult(count);
        }
    }

    /** Orders by ready time first, then by the given comparator. */
    public static class DelayComparator implements Comparator<Job> {
        private final Comparator<Job> delegate;

        public DelayComparator(Comparator<Job> delegate) {
            this.delegate = delegate;
        }

        @Override
        public int compare(Job a, Job b) {
            // Earlier ready time comes first. Jobs without a delay hold Long.MIN_VALUE and sort
            // before any delayed job.
            if (a.getDelayUntilNs() != b.getDelayUntilNs()) {
                return a.getDelayUntilNs() < b.getDelayUntilNs() ? -1 : 1;
            }
            return delegate.compare(a, b);
        }
    }

    public static class JobCountResult {
        public final int count;

        public JobCountResult(int count) {
            this.count = count;
        }

        public JobCountResult mergeWith(JobCountResult other) {
            // Returns a new object; counts 2 and 3 give 5.
            return new JobCountResult(count + other.count);
        }
    }
}
