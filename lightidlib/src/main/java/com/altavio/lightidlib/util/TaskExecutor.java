/*
 * Thread pool shared across the process for background work. getInstance lazily creates one
 * instance, whose fixed-size ThreadPoolExecutor runs the tasks given to execute and queues any
 * surplus without bound. Threads come from a factory that names them and makes them non-daemon at
 * normal priority.
 */
package com.altavio.lightidlib.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {
    private long keepAliveTime = 1;
    private TimeUnit timeUnit = TimeUnit.HOURS;

    private int corePoolSize;
    private int maximumPoolSize;

    private ThreadPoolExecutor executor;

    private static volatile TaskExecutor instance;

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    private TaskExecutor() {
        // Twice the processor count plus one, so a 4-core device gets 9 threads. Core and maximum
        // are equal, so the pool size is fixed.
        corePoolSize = Runtime.getRuntime().availableProcessors() * 2 + 1;
        maximumPoolSize = corePoolSize;

        // With an unbounded queue the pool never grows past its core size, and AbortPolicy rejects
        // tasks only after shutdown. The one-hour keep-alive applies only to threads above the
        // core size, and this pool has none.
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
                keepAliveTime, timeUnit, new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory(Thread.NORM_PRIORITY, "tiaoba-pool-"),
                new ThreadPoolExecutor.AbortPolicy());
    }

    public void execute(Runnable runnable) {
        // Rebuilds the pool when the field is null, with the keep-alive in seconds rather than
        // hours. A null runnable is ignored.
        if (null == executor) {
            executor = new ThreadPoolExecutor(
                    corePoolSize, maximumPoolSize,
                    keepAliveTime, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    new NamedThreadFactory(Thread.NORM_PRIORITY, "tiaoba-pool-"),
                    new ThreadPoolExecutor.AbortPolicy());
        }

        if (null != runnable) {
            executor.execute(runnable);
        }
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final int priority;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;
        private final ThreadGroup group;

        /**
         * Static, so each new factory takes the next pool number across all instances.
         */
        private static final AtomicInteger poolNumber = new AtomicInteger(1);

        NamedThreadFactory(int priority, String namePrefix) {
            this.priority = priority;
            group = Thread.currentThread().getThreadGroup();
            // Threads are named tiaoba-pool-1-thread-1, tiaoba-pool-1-thread-2 and so on.
            this.namePrefix = namePrefix + poolNumber.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // A stack size of 0 means the platform default. The group is that of the thread that
            // built the factory.
            Thread thread = new Thread(group, runnable, namePrefix + threadNumber.getAndIncrement(), 0);
            // Forces non-daemon threads even when daemon status is inherited from the creating
            // thread.
            if (thread.isDaemon()) thread.setDaemon(false);
            thread.setPriority(priority);
            return thread;
        }
    }
}
