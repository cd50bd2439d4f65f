/*
 * Wraps one shared ThreadPoolExecutor for immediate tasks and a separate single-thread scheduler
 * for delayed ones, both reached through a lazily built singleton. Immediate tasks go through
 * execute, which rebuilds the pool whenever it has been shut down or cleared. shoutDownTask stops
 * the pool and nulls its reference, so the next execute or reCreateThreadPool builds a fresh one.
 * Every pool built this way gets the same work queue and the same thread factory.
 */
package com.fenvofen.s530.utils;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池管理类
 */
public class ThreadPoolManager {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    //核心线程数
    private final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    //最大线程数
    private final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    //保持时间
    private final int KEEP_ALIVE_SECONDS = 30;

    //队列最大容量
    private final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<>(128);

    //可以看到，使用了单例模式
    private static class Instance {
        private static final ThreadPoolManager INSTANCE =
                new ThreadPoolManager();
    }

    /**
     * 设置线程工厂, 创建线程
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        // The counter lives in the static factory, so thread numbers keep rising across rebuilt
        // pools instead of restarting at 1.
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "ThreadPoolManager #" + mCount.getAndIncrement());
        }
    };

    private ThreadPoolExecutor mThreadPoolExecutor;
    private ScheduledExecutorService mSingleThreadScheduled;

    private ThreadPoolManager() {
        initThreadPool();
    }

    //初始化线程池的参数
    private void initThreadPool() {
        mThreadPoolExecutor = new ThreadPoolExecutor(
                CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                sPoolWorkQueue, sThreadFactory);
        // Core threads also exit after 30 idle seconds, so an unused pool ends up with no live
        // threads.
        mThreadPoolExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * 返回ThreadPoolManager单例，对外提供给客户调用的接口
     *
     * @return 返回ThreadPoolManager单例
     */
    public static ThreadPoolManager getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * 将需要做的事情添加到线程池，立即执行
     *
     * @param runnable Runnable
     */
    public synchronized void execute(Runnable runnable) {
        if (mThreadPoolExecutor == null || mThreadPoolExecutor.isShutdown() || mThreadPoolExecutor.isTerminated()) {
            initThreadPool();
            // The recursive call takes the else branch because the pool was just rebuilt. The lock
            // is reentrant, so calling back into this synchronized method is allowed.
            execute(runnable);
        } else {
            mThreadPoolExecutor.execute(runnable);
        }
    }

    /**
     * 关闭/销毁 线程池
     *
     * @param isShutdownNow true: shutdownNow, false: shutdown
     */
    public synchronized void shoutDownTask(boolean isShutdownNow) {
        if (mThreadPoolExecutor == null || mThreadPoolExecutor.isShutdown() || mThreadPoolExecutor.isTerminated()) {
            Log.e(getClass().getSimpleName(), "线程池已销毁");
        } else {
            if (isShutdownNow) {
                // shutdownNow interrupts running tasks and drains queued ones without running
                // them. The returned list is dropped.
                mThreadPoolExecutor.shutdownNow();
                // Clearing the reference is what lets execute and reCreateThreadPool recognise
                // that a new pool is needed.
                mThreadPoolExecutor = null;
            } else {
                // shutdown lets already queued tasks finish but refuses new ones.
                mThreadPoolExecutor.shutdown();
                mThreadPoolExecutor = null;
            }
        }
    }

    /**
     * 尝试重置/创建线程池
     * 原因: 线程池被清空后, 不允许再添加新的任务
     *
     * @return ThreadPoolManager
     */
    public synchronized ThreadPoolManager reCreateThreadPool() {
        if (mThreadPoolExecutor == null || mThreadPoolExecutor.isShutdown() || mThreadPoolExecutor.isTerminated()) {
            initThreadPool();
        } else {
            Log.e(getClass().getSimpleName(), "线程池已存在，无需重新创建");
        }
        // Returns this so a caller can chain straight into execute.
        return this;
    }

    /**
     * 延时执行
     *
     * @param runnable    Runnable
     * @param millisecond 延迟时间, 单位毫秒
     */
    public void executeDelay(Runnable runnable, int millisecond) {
        // The scheduler is created lazily on the first delayed task and recreated only if it has
        // been shut down.
        if (mSingleThreadScheduled == null || mSingleThreadScheduled.isShutdown() || mSingleThreadScheduled.isTerminated()) {
            mSingleThreadScheduled = Executors.newSingleThreadScheduledExecutor();
        }
        mSingleThreadScheduled.schedule(runnable, millisecond, TimeUnit.MILLISECONDS);
    }
}
