/*
 * Lazily creates and hands out three shared executors: a fixed pool of 16 threads, a single-thread
 * executor that runs tasks in submission order, and a cached pool that adds threads as needed.
 */
package app.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ThreadPool instance create place.
 * 
 */
public class ThreadPools {

	private static ExecutorService fixedPool;
	private static ExecutorService singlePool;
	private static ExecutorService cachedPool;

	/**
	 * Synchronized so concurrent first calls create only one pool.
	 */
	public static synchronized ExecutorService getFixedPool() {
		if (null == fixedPool) {
			fixedPool = Executors.newFixedThreadPool(16);
		}
		return fixedPool;
	}

	public static synchronized ExecutorService getSinglePool() {
		if (null == singlePool) {
			singlePool = Executors.newSingleThreadExecutor();
		}
		return singlePool;
	}

	public static synchronized ExecutorService getCachedPool() {
		if (null == cachedPool) {
			cachedPool = Executors.newCachedThreadPool();
		}
		return cachedPool;
	}
}
