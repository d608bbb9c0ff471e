/*
 * Runs work on one shared thread pool, reached through a lazily created instance: each runnable is
 * wrapped in a DelayedTask that sleeps for the given delay and then runs it, and the wrapper is
 * stamped with the current time before the pool takes it.
 */
package com.dorvalor.plugin.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskExecutor {
    private static TaskExecutor instance = null;

    /**
     * 线程池
     */
    private ExecutorService executor = null;

    /**
     * 构造中初始化线程池，最多50个线程可用
     */
    protected TaskExecutor() {
        // No core threads and a SynchronousQueue mean tasks never queue; a 51st concurrent task is
        // rejected with RejectedExecutionException.
        executor = new ThreadPoolExecutor(0, 50, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
    }

    /**
     * 获取任务实例
     */
    public static TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    /**
     * 执行任务
     */
    public final void execute(final DelayedTask task) {
        executor.execute(task);
    }

    /**
     * 立即执行任务
     *
     * @param runnable
     *            要执行的任务
     */
    public final void execute(final Runnable runnable) {
        executeDelayed(runnable, 0);
    }

    /**
     * 执行延时任务
     *
     * @param runnable
     *            要执行的任务
     * @param delayMillis
     *            执行时延(毫秒)
     */
    public final void executeDelayed(final Runnable runnable,
                                     final long delayMillis) {
        if (runnable == null) {
            return;
        }
        DelayedTask task = new DelayedTask() {
            @Override
            public final void runTask() {
                try {
                    // The delay is spent sleeping on a pool thread, so each waiting task holds one
                    // of the 50 threads throughout.
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                }
                runnable.run();
            }
        };
        // Seconds since the epoch, narrowed to int.
        task.setTimestamp((int) (System.currentTimeMillis() / 1000));
        execute(task);
    }
}
