package com.velbedex.jinri.job.jobqueue.config;

/** Settings of a {@link com.velbedex.jinri.job.jobqueue.JobQueue}, made through {@link Builder}. */
public class JobConfig {
    /** Threads kept for the queue, and the most it grows to while jobs wait. */
    public int threadCount = 1, maxThreads = 1;
    /** How many times a failing job runs at most. */
    public int retryLimit = 1;
    public int keepAliveSeconds = 60;
    public String name = "jobqueue";

    public static class Builder {
        private final JobConfig config = new JobConfig();

        public Builder setThreadCount(int count) {
            config.threadCount = count;
            return this;
        }

        public Builder setMaxThreads(int max) {
            config.maxThreads = max;
            return this;
        }

        public Builder setRetryLimit(int limit) {
            config.retryLimit = limit;
            return this;
        }

        public Builder setKeepAliveSeconds(int seconds) {
            config.keepAliveSeconds = seconds;
            return this;
        }

        public Builder setName(String name) {
            config.name = name;
            return this;
        }

        public JobConfig build() {
            return config;
        }
    }
}
