package com.obvivan.salehelper.taskframework;

/**
 * 默认任务监视器 后台线程调用动态数据回填函数基类
 * 
 */

public class DefaultTaskMonitor implements ITaskMonitor {
	/**
	 * (非 Javadoc) 业务处理成功时候后,回调函数
	 * 
	 * @see com.obvivan.salehelper.taskframework.ITaskMonitor#done(java.lang.Object)
	 */
	@Override
	public void done(Object resultObject) {
	}

	/**
	 * (非 Javadoc) 业务处理失败或者中断时候,回调函数
	 * 
	 * @see com.obvivan.salehelper.taskframework.ITaskMonitor#taskFailed(java.lang.Throwable)
	 */
	@Override
	public void taskFailed(Throwable cause) {
	}

}
