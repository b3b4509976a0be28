/*
 * Host-supplied source of plain and scheduled executors, each chosen by an integer level.
 */
package com.velbedex.base.network.a;

import java.util.concurrent.Executor;

/**
 * class: 线程池提供
 */
public interface ExecutorProvider {
	Executor getExecutor(int level);
	Executor getScheduledExecutor(int level);
}
