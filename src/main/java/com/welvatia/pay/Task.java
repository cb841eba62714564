/*
 * Wraps a subclass's get with listener notifications: taskStarted, then taskCompleted with the
 * value, or taskFailed with any Throwable, after which call returns null. run lets TaskExecutor
 * submit it as a Runnable, so callbacks fire on the executing thread.
 */
package com.welvatia.pay;

import java.util.concurrent.Callable;

/**
 * 任务基类，子类实现get方法。将任务交给{@link TaskExecutor}执行，
 * 执行状态通过{@link TaskListener}回调。
 */
abstract class Task<V> implements Callable<V>, Runnable
{
	protected TaskListener listener;
	
	public TaskListener getListener()
	{
		return listener;
	}

	public void setListener(TaskListener listener)
	{
		this.listener = listener;
	}
	
	public Task(TaskListener listener)
	{
		this.listener=listener;
	}
	
	public Task()
	{
	}

	public void run()
	{
		try
		{
			// call already reports failures; this catch only sees exceptions thrown by
			// taskCompleted.
			call();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public V call() throws Exception
	{
		V v = null;
		try
		{
			if (listener != null)
				listener.taskStarted(this);
			v = get();
		} catch (Throwable e)
		{
			if (listener != null)
				listener.taskFailed(this, e);
			return null;
		}
		if (listener != null)
		{
			// Outside the try, so a throwing taskCompleted is not reported as taskFailed.
			listener.taskCompleted(this, v);
		}
		return v;
	}
	
	/**
	 * 此方法用户无需调用，具备获取数据的作用，在此处实现自己的任务。
	 */
	public abstract V get() throws Exception;
	
}
