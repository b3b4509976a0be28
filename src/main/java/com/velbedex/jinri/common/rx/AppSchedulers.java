/*
 * RxJava scheduler hook, held as a lazy singleton, that routes the io and computation schedulers
 * to RxSchedulers with task names and leaves the new-thread scheduler to the default hook.
 */
package com.velbedex.jinri.common.rx;

import com.velbedex.jinri.common.rx.executor.RxSchedulers;

import rx.plugins.RxJavaSchedulersHook;

public class AppSchedulers extends RxJavaSchedulersHook {

    private static class SchedulersHolder {
        /**
         * The holder class is initialized only on the first getInstance call, and JVM class
         * initialization runs this creation once.
         */
        public final static AppSchedulers instance = new AppSchedulers();
    }

    /**
     * @return io线程
     */
    @Override
    public rx.Scheduler getIOScheduler() {
        return RxSchedulers.newScheduler("unnamed-io-task");
    }

    /**
     * 耗时较长的任务使用的线程
     */
    @Override
    public rx.Scheduler getComputationScheduler() {
        return RxSchedulers.newIoScheduler("unnamed-heavy-task");
    }

    @Override
    public rx.Scheduler getNewThreadScheduler() {
        return super.getNewThreadScheduler();
    }

    private AppSchedulers() {

    }

    public static AppSchedulers getInstance() {
        return SchedulersHolder.instance;
    }
}
