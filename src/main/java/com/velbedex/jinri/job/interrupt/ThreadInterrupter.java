/*
 * Process-wide singleton whose stop call, under the instance lock, marks it stopped, interrupts
 * the worker thread if one is set and clears that reference.
 */
package com.velbedex.jinri.job.interrupt;

public class ThreadInterrupter {
  private volatile static ThreadInterrupter instance = null;

  private Thread worker;

  private boolean stopped;

  public static ThreadInterrupter getInstance() {
    if (instance == null) {
      synchronized (ThreadInterrupter.class) {
        if (instance == null) {
          instance = new ThreadInterrupter();
        }
      }
    }
    return instance;
  }

  private ThreadInterrupter() {
  }

  private void interruptWorker() {
    synchronized (this) {
      stopped = true;
      if (null != worker) {
        worker.interrupt();
        // With the reference cleared, a second stop leaves the thread alone.
        worker = null;
      }
    }
  }

  public void stop() {
    interruptWorker();
  }
}
