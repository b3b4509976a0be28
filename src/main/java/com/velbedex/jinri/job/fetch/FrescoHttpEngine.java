/*
 * Adapts Fresco's custom network fetcher to the app's job queue. execute turns the fetch state
 * into an HttpFetchTask and queues it on the shared FetchExecutors queue. The task carries a
 * mapped priority, a sequence id, a gzip FlaggedHttpRequest and an optional resume offset. The
 * task's execute2 runs the request through HttpFetchProducer. It then reports to the stored
 * callback either onResponse with a gzip-wrapped body stream or onFailure with the result code.
 * Cancel, read-finish, exception and priority-change events from Fresco go to the one task this
 * engine holds.
 */
package com.velbedex.jinri.job.fetch;

import com.velbedex.base.network.http.common.NetStatusReceiver;
import com.velbedex.base.network.http.model.HttpCode;
import com.velbedex.base.network.http.model.HttpResult;
import com.velbedex.base.network.http.model.StreamHolder;
import com.velbedex.base.network.http.request.FlaggedHttpRequest;
import com.velbedex.base.network.http.request.HttpFetchProducer;
import com.velbedex.fresco.imagepipeline.common.HttpFrescoResult;
import com.velbedex.fresco.imagepipeline.common.Priority;
import com.velbedex.fresco.imagepipeline.producers.CustomizeFetchState;
import com.velbedex.fresco.imagepipeline.producers.CustomizeNetworkFetcher;
import com.velbedex.jinri.job.image.utils.SequenceCounter;
import com.velbedex.jinri.job.jobqueue.BaseJob;
import com.velbedex.jinri.job.jobqueue.JobPriority;
import com.velbedex.jinri.job.jobqueue.JobStatus;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.thread.ThreadHelper;
import com.velbedex.jinri.thread.TimedRunnable;
import com.velbedex.jinri.utils.DisplayUtils;

import java.util.zip.GZIPInputStream;

public class FrescoHttpEngine implements CustomizeNetworkFetcher.HttpEngineInterface {
  /**
   * Replaced on each execute call and read by the cancel, read-finish, exception and priority
   * handlers.
   */
  private HttpFetchTask task;

  private CustomizeNetworkFetcher.HttpResponseCallback callback;

  @Override
  public void execute(CustomizeFetchState state,
      final CustomizeNetworkFetcher.HttpResponseCallback callback) {
    this.callback = callback;
    task = new HttpFetchTask();
    task.setPriority(toJobPriority(state.getPriority()));
    task.setId(SequenceCounter.getInstance().nextId());
    task.setCheckErrorHead(state.isCheckErrorHead());
    final FlaggedHttpRequest request = new FlaggedHttpRequest();
    request.setUrl(state.getUri().toString());
    request.setGzip(true);
    task.setRequest(request);
    final int range = state.getRange();
    // Only a positive range becomes a resume offset; 0 or less leaves the task's range at 0, so
    // execute2 sets no offset.
    if (range > 0) {
      task.setRange(range);
    }
    task.getRequest().setCheckNetwork(state.isContinueLastEnable());
    // Locks the engine just as onCancel's runnable does. If the task is already cancelled, the
    // callback gets onCancel and nothing is queued.
    synchronized (this) {
      if (task.isCancelled()) {
        callback.onCancel();
      } else {
        FetchExecutors.getInstance().getJobManager().addJob(task);
      }
    }
  }

  @Override
  public void onProcessStream() {
    try {
      if (Application.initialized && !Application.getInstance().isPushProcess()) {
        synchronized (Application.lock) {
          // Blocks the calling thread until another thread notifies Application.lock. The wait is
          // skipped before Application is initialized and in the push process. An interrupt ends
          // the wait and is only printed.
          Application.lock.wait();
        }
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onFailure(Throwable t) {

  }

  @Override
  public void onCancel() {
    // The cancel runs on a ThreadHelper thread rather than the caller's, and takes the engine lock
    // so it cannot interleave with execute's check-and-queue step.
    ThreadHelper.executeTask(new TimedRunnable("FrescoCancel") {
      @Override
      public void run() {
        synchronized (FrescoHttpEngine.this) {
          if (task != null) {
            task.cancel(true);
          }
        }
      }
    }, 3);
  }

  @Override
  public void onReadFinish() {
    if (task != null) {
      task.onReadFinish2();
    }
  }

  @Override
  public void onException(Exception e) {
    if (task != null) {
      task.onException2(e);
    }
  }

  @Override
  public boolean isNetAvailable() {
    return NetStatusReceiver.isNetworkAvailable();
  }

  @Override
  public void onPriorityChange(Priority priority) {
    int pri = toJobPriority(priority);
    // A job whose status is RUNNING keeps its priority. Otherwise the new priority is set, and a
    // job still in the queue is added again so the queue sees the change.
    if (task != null && !FetchExecutors.getInstance().getJobManager().getStatus(task.getJobId())
        .equals(JobStatus.RUNNING)) {
      this.task.setPriority(pri);
      if (FetchExecutors.getInstance().getJobManager().isQueued(this.task.getJobId())) {//已经在队列中，重新刷新优先级
        FetchExecutors.getInstance().getJobManager().addJob(this.task);
      }
    }
  }

  private int toJobPriority(Priority priority) {
    // NORMAL stays for a null priority and for any ordinal above 2.
    int pri = JobPriority.NORMAL;
    if (priority != null) {
      // mapped by the declaration order of Priority
      switch (priority.ordinal()) {
        case 0:
          pri = JobPriority.HIGH;
          break;
        case 1:
          pri = JobPriority.MEDIUM;
          break;
        case 2:
          pri = JobPriority.LOW;
          break;
      }
    }
    return pri;
  }

  /**
   * Job that performs one fetch on a queue thread. It is an inner class so it can report through
   * the enclosing engine's callback field.
   */
  public class HttpFetchTask extends BaseJob {

    private FlaggedHttpRequest request;

    private boolean checkErrorHead;

    private int range;

    /**
     * Starts true and is cleared by onReadFinish2. While it or allowGzip is true, execute2 passes
     * the URL through resolveUrl and restores the original afterwards.
     */
    public boolean running = true;

    public boolean allowGzip = false;

    private HttpFetchTask() {
    }

    public void setRequest(FlaggedHttpRequest request) {
      this.request = request;
    }

    public FlaggedHttpRequest getRequest() {
      return this.request;
    }

    public void setCheckErrorHead(boolean checkErrorHead) {
      this.checkErrorHead = checkErrorHead;
    }

    @Override
    protected void onReadStart() {

    }

    @Override
    public void onWriteStart() {

    }

    public void setRange(int value) {
      this.range = value;
    }

    private String resolveUrl(String url) {
      return url;
    }

    HttpFetchProducer engine = null;

    @Override
    public void execute2() throws Throwable {

      String originalUrl = "";
      HttpResult result = null;
      HttpFrescoResult response = null;
      // a non-OK result is reported through onFailure only
      boolean notifyResponse = true;
      try {
        originalUrl = this.request.getUrl();
        if (running || allowGzip) {
          this.request.setUrl(resolveUrl(this.request.getUrl()));
        }
        engine = new HttpFetchProducer(this.request);
        if (range > 0) {
          engine.setResumeOffset(range);
        }
        engine.attemptRequest(request.isCheckNetwork());
        // Returning here still runs the finally block. With result still null, the callback gets
        // onResponse with a null stream and length 0.
        if (isCancelled()) {
          return;
        }
        if (DisplayUtils.isDebugEnabled()) {
          UploadLogger.logError("FrescoTag","start execute engine " + this.request.getUrl());
        }
        HttpFetchProducer.FetchResult fResult = engine.buildResult();
        result = fResult.info;
        StreamHolder stream = fResult.stream;
        // Only a STATUS_OK result carries a body stream; other codes are reported below.
        response = stream == null ? null : new HttpFrescoResult(stream.getStream(), stream.getContentLength());
        if ((this.running || allowGzip)) {
          this.request.setUrl(originalUrl);
        }
        if (result.getCode() == HttpCode.STATUS_OK) {
          // isGzip is set true in execute, so an OK body is always wrapped. The GZIPInputStream
          // constructor reads the gzip header at once and throws if the body is not gzip.
          if(this.request.isGzip()){
            response.setEntityStream(new GZIPInputStream(response.getEntityStream()));
          }
        } else {
          notifyResponse = false;
          if (callback != null) {
            callback.onFailure(
                new Exception("Network Access resultCode: " + result.getCode().name()));
          }
          return;
        }
      } catch (Throwable e) {
        throw e;
      } finally {
        // Runs after success, after the cancel return and after any throw. When no result was
        // built, the callback gets an empty HttpFrescoResult of length 0 instead of the real body.
        if (notifyResponse && callback != null) {
          HttpFrescoResult httpFrescoResult =
              result != null ? new HttpFrescoResult(response.getEntityStream(), response.getTotalLength())
                  : new HttpFrescoResult(null, 0);
          callback.onResponse(httpFrescoResult);
        }

      }
    }

    @Override
    public void onReadFinish2() {
      // Reached through the engine's onReadFinish. It stops the resolveUrl step on any later run
      // and drops the producer reference.
      this.running = false;
      engine = null;
    }

    @Override
    protected boolean onFailure2(Throwable throwable) {
      return false;
    }

    protected void onException2(Exception e) {

      try {
        // Passes the read error to the producer that served the request; anything it throws is
        // printed and not rethrown.
        engine.handleError(e);
      } catch (Exception e1) {
        e1.printStackTrace();
      }
    }
  }
}
