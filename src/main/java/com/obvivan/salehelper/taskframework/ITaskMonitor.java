package com.obvivan.salehelper.taskframework;

/**
 * 任务监视器-框架接口
 * 
 */
public interface ITaskMonitor {

	/**
	 * 业务处理成功时候后,回调函数
	 * 
	 * @param resultObject
	 *            Object 处理成功时候,后台传递的执行结果
	 */
	public void done(Object resultObject);

	/**
	 * 业务处理失败或者中断时候,回调函数
	 * 
	 * @param cause
	 *            Throwable 失败或者中断抛出的异常
	 */
	public void taskFailed(Throwable cause);

}
