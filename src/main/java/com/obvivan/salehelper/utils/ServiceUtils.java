package com.obvivan.salehelper.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池
 */
public class ServiceUtils {

	private static final ServiceUtils instance = new ServiceUtils();
	private final ExecutorService executorService = Executors.newCachedThreadPool();

	public static ServiceUtils getInstance() {
		return instance;
	}

	public ExecutorService getExecutorService() {
		return executorService;
	}
}
