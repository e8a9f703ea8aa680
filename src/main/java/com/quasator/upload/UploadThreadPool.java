/*
 * A lazily created executor shared by the upload tasks.
 */
package com.quasator.upload;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 上传线程池
 */
final class UploadThreadPool {
    private ThreadPoolExecutor executor = null;
    private BlockingQueue queue = new ArrayBlockingQueue(50);


    private static UploadThreadPool instance;

    /**
     * With one core thread and a 50-slot queue, tasks run one at a time. Extra threads, up to 20,
     * start only once the queue is full, and beyond that execute throws
     * RejectedExecutionException.
     */
    private UploadThreadPool() {
        /** 当池中线程数小于corePoolSize时创建新线程，之后使用阻塞队列存放任务 */
        int corePoolSize = 1;
        /** 允许最大线程数 */
        int maximumPoolSize = 20;
        /** 线程空闲时间单位为秒 */
        int keepAliveTime = 30;

        /**
         * 参数分别为 corePoolSize maximumPoolSize keepAliveTime 时间单位 任务队列
         */
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, queue);

    }

    public static UploadThreadPool getInstance() {
        if (null == instance) {
            instance = new UploadThreadPool();
        }
        return instance;
    }

    final public void execute(Runnable command) {
        executor.execute(command);
    }

    /**
     * Only a task that is still queued is removed; a running one keeps going, so callers also
     * pause or cancel the worker.
     */
    final public void remove(Runnable task) {
        executor.remove(task);
    }


}
