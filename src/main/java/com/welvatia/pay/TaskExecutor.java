/*
 * Holds one lazily created process-wide executor with a single thread and a queue of at most 100
 * waiting tasks, so tasks run one at a time in submission order.
 */
package com.welvatia.pay;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 任务执行器。 将{@link Task} 加入其中执行。
 * 
 */
class TaskExecutor
{
	// 核心线程数
	private static final int CORE_POOL_SIZE = 1;
	// 最大线程数
	private static final int MAX_POOL_SIZE = 1;
	// 队列长度，同时作为空闲线程存活的秒数
	private static final int KEEP_ALIVE = 100;
	private ThreadPoolExecutor executor;
	private BlockingQueue<Runnable> queue;

	private static TaskExecutor instance = null;

	private TaskExecutor()
	{
		queue = new ArrayBlockingQueue<Runnable>(KEEP_ALIVE);
		// With core and maximum both 1, the keep-alive never retires the sole core thread.
		executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
				KEEP_ALIVE, TimeUnit.SECONDS, queue);
	}

	public static TaskExecutor getInstance()
	{
		if (instance == null)
			instance = new TaskExecutor();
		return instance;
	}

	/**
	 * 执行一个任务。
	 * 
	 * @param task
	 */
	public void execute(Task<?> task)
	{
		// The default policy throws RejectedExecutionException when 100 tasks are already waiting
		// or after shutdown.
		executor.execute(task);
	}

	/**
	 * 停止线程池执行。
	 */
	public void shutdown()
	{
		executor.shutdown();
	}
}
