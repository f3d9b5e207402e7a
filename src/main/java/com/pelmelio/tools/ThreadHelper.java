/*
 * Holds one static single-thread pool, so tasks run one at a time in submission order. startPool
 * must run before runInPool, which otherwise fails on a null pool.
 */
package com.pelmelio.tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程工具类
 *
 */
public class ThreadHelper {

	/**
	 * 线程池大小，默认单线程
	 */
	private static int poolSize = 1;
	/**
	 * 默认存活时间 30 分钟
	 */
	private static int livetime = 1000 * 60 * 30;
	
	private static ExecutorService threadPool;
	
	public static void startPool() {
		threadPool = Executors.newFixedThreadPool(poolSize);
	}
	
	public static void runInPool(Runnable cmd) {
		threadPool.execute(cmd);
	}
	
	public static void shutdownPool() {
		threadPool.shutdown();
	}
	
}
