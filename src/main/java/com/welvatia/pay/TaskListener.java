package com.welvatia.pay;

/**
 * 任务的监听者。
 *
 */
interface TaskListener
{

	/**
	 * 线程开始执行要实现的接口。
	 * 
	 * @param task
	 */
	public void taskStarted(Task<?> task);

	/**
	 * 阶段性回调，回报任务进行的进度。
	 * 
	 */
	public void taskProgress(Task<?> task, long done, long total);

	/**
	 * 线程执行完毕时回调要实现的接口。
	 * 
	 * @param task
	 */
	public void taskCompleted(Task<?> task, Object result);

	/**
	 * 线程出错时的回调。
	 * 
	 * @param task
	 * @param e
	 */
	public void taskFailed(Task<?> task, Throwable e);
}
