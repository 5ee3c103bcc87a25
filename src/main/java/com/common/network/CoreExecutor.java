/*
 * Holds one shared thread pool that NetTask submits to. It uses 2×CPU+1 core threads, up to 50
 * threads and a queue bounded at 128. Extra threads end after CPU-count idle seconds; with 4 CPUs
 * that is 9 core threads and 4 seconds.
 */
package com.common.network;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CoreExecutor {

  private static final int MAXIMUM_POOL_SIZE = 50;
  /**
   * Must be initialised before the two fields below, which static initialisation order guarantees
   * here.
   */
  private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
  private static final int CORE_POOL_SIZE = CPU_COUNT * 2 + 1;
  private static final int KEEP_ALIVE_SECONDS = CPU_COUNT;
  private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    public Thread newThread(Runnable r) {
      return new Thread(r, "CoreExecutorService #" + threadNumber.getAndIncrement());
    }
  };
  /**
   * Tasks beyond the busy core threads wait here. The pool grows toward 50 threads only once 128
   * tasks are queued. When all 50 threads are busy and the queue is full, the default handler
   * rejects submissions with RejectedExecutionException.
   */
  private static BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<Runnable>(128);
  public static ExecutorService EXECUTOR_SERVICE = new ThreadPoolExecutor(CORE_POOL_SIZE,
      MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, WORK_QUEUE, THREAD_FACTORY);

}
