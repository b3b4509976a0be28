/*
 * Adapts a plain Executor into an RxJava Scheduler. Each worker puts actions on a lock-free queue
 * and uses the wip counter so that only one drain loop, run(), is handed to the executor at a
 * time, which makes one worker's actions run one after another in queue order. Delayed actions
 * wait on RxJava's shared scheduled executor and, when due, re-enter the immediate schedule path.
 * Pending work is tracked in the worker's composite, so unsubscribing cancels it, but executor
 * threads are never shut down.
 */
package com.velbedex.jinri.common.rx.executor;

import com.velbedex.jinri.thread.TimedTask;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.internal.schedulers.GenericScheduledExecutorService;
import rx.internal.schedulers.ScheduledAction;
import rx.plugins.RxJavaHooks;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.MultipleAssignmentSubscription;
import rx.subscriptions.Subscriptions;

/**
 * Schedules work on an {@link Executor}.
 * <p>
 * Delayed work is timed on a shared scheduled executor and then handed over
 * to the {@link Executor}.
 * <p>
 * Because {@link Executor} does not provide lifecycle methods, threads are not
 * closed by {@link Scheduler.Worker#unsubscribe()}. However, the queued work
 * items ARE cancelled by the thread-safe unsubscribe operation.
 */
public final class ExecutorScheduler extends Scheduler {
    final Executor executor;
    final String name;

    /**
     * Constructor.
     *
     * @param executor The executor to get threads from.
     * @param name     name reported by the workers
     */
    public ExecutorScheduler(Executor executor, String name) {
        this.executor = executor;
        this.name = name;
    }

    @Override
    public Worker createWorker() {
        // Each worker gets its own queue and composite, so the one-at-a-time ordering holds within
        // a single worker only.
        return new ExecutorWorker(executor, name);
    }

    static final class ExecutorWorker extends Scheduler.Worker implements TimedTask {
        /**
         * startTime is written only by setEnqueueTime and endTime only by setStartTime.
         */
        long startTime;
        long endTime;
        final Executor executor;
        final ConcurrentLinkedQueue<ScheduledAction> queue;
        /**
         * Counts actions offered but not yet passed by run(); the schedule call that raises it
         * from 0 is the one that submits run().
         */
        final AtomicInteger wip;
        /**
         * Parent of every pending action and delayed subscription; its unsubscribed state is the
         * worker's own.
         */
        final CompositeSubscription composite;
        final ScheduledExecutorService scheduler;
        final String name;

        public ExecutorWorker(Executor executor, String name) {
            this.executor = executor;
            this.queue = new ConcurrentLinkedQueue<ScheduledAction>();
            this.wip = new AtomicInteger();
            this.composite = new CompositeSubscription();
            this.scheduler = GenericScheduledExecutorService.getInstance();
            this.name = name;
        }

        @Override
        public Subscription schedule(Action0 action) {
            if (isUnsubscribed()) {
                // don't schedule, we are unsubscribed
                return Subscriptions.unsubscribed();
            }

            // The parent link makes the action remove itself from composite when it finishes or is
            // unsubscribed.
            ScheduledAction ea = new ScheduledAction(RxJavaHooks.onScheduledAction(action), composite);
            // Added before queuing, so an unsubscribe that races with this call still cancels the
            // action.
            composite.add(ea);
            queue.offer(ea);
            // Example: on an idle worker the first call sees 0 and submits run(); a second call
            // made before the drain finishes sees 1 and only queues.
            if (wip.getAndIncrement() == 0) {
                try {
                    executor.execute(this);
                } catch (RejectedExecutionException e) {
                    // cleanup if rejected
                    composite.remove(ea);
                    // Restores the count so the next schedule call sees 0 and tries to submit
                    // again; the error goes to the hooks and is rethrown to the caller.
                    wip.decrementAndGet();
                    RxJavaHooks.onError(e);
                    throw e;
                }
            }

            return ea;
        }

        @Override
        public void run() {
            for (; ; ) {
                // Checked on every pass so an unsubscribe stops the loop between actions.
                if (composite.isUnsubscribed()) {
                    // drop queued actions that have not run yet
                    queue.clear();
                    return;
                }
                ScheduledAction sa = queue.poll();
                if (sa == null) {
                    return;
                }
                if (!sa.isUnsubscribed()) {
                    // Re-checked because an unsubscribe may land after the check at the top of the
                    // loop.
                    if (!composite.isUnsubscribed()) {
                        sa.run();
                    } else {
                        queue.clear();
                        return;
                    }
                }

                // One decrement per polled action, skipped ones included; a non-zero result means
                // another call queued work that this loop must still drain.
                if (wip.decrementAndGet() == 0) {
                    return;
                }
            }
        }

        @Override
        public Subscription schedule(final Action0 action, long delayTime, TimeUnit unit) {
            // A zero or negative delay takes the immediate path.
            if (delayTime <= 0) {
                return schedule(action);
            }

            if (isUnsubscribed()) {
                // don't schedule, we are unsubscribed
                return Subscriptions.unsubscribed();
            }

            final Action0 decorated = RxJavaHooks.onScheduledAction(action);

            // schedule the tick
            final MultipleAssignmentSubscription first = new MultipleAssignmentSubscription();
            // mas first points at the timer stage and is later swapped to the queued action, so
            // unsubscribing it cancels whichever stage is live.
            final MultipleAssignmentSubscription mas = new MultipleAssignmentSubscription();
            mas.set(first);

            composite.add(mas);

            // Returned to the caller; unsubscribing it removes mas from composite, and
            // CompositeSubscription.remove also unsubscribes mas.
            Subscription complete = Subscriptions.create(new Action0() {
                @Override
                public void call() {
                    composite.remove(mas);
                }
            });

            // Runs on the shared timer thread once the delay expires and forwards the action to
            // the immediate schedule path unless cancelled in the meantime.
            final ScheduledAction ea = new ScheduledAction(new Action0() {
                @Override
                public void call() {
                    if (!mas.isUnsubscribed()) {
                        Subscription sub = schedule(decorated);
                        mas.set(sub);

                        // stop tracking the delayed work once the rescheduled action is done
                        if (sub.getClass() == ScheduledAction.class) {
                            ((ScheduledAction) sub).add(complete);
                        }
                    }
                }

            });

            first.set(ea);

            try {
                // The timer's future is added to ea, so cancelling ea also cancels the pending
                // timer.
                ea.add(scheduler.schedule(ea, delayTime, unit));
            } catch (RejectedExecutionException e) {
                // report rejections
                RxJavaHooks.onError(e);
                throw e;
            }

            return complete;
        }

        @Override
        public boolean isUnsubscribed() {
            return composite.isUnsubscribed();
        }

        @Override
        public void unsubscribe() {
            composite.unsubscribe();

            // drop queued actions that have not run yet
            queue.clear();
        }

        @Override
        public String getTaskName() {
            return this.name;
        }

        @Override
        public long getEnqueueTime() {
            return this.startTime;
        }

        @Override
        public long getStartTime() {
            return this.endTime;
        }

        @Override
        public void setEnqueueTime(long enqueueTime) {
            this.startTime = enqueueTime;
        }

        @Override
        public void setStartTime(long startTime) {
            this.endTime = startTime;
        }
    }
}
