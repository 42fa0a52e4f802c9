package top.tordedor.foundation.manager;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's background thread pools: one for file and network work (IO) and one sized to the
 * processors for image computation (Calculator). Their threads are daemons, so they never keep
 * the process alive.
 */
public class ThreadManager {

    /**
     * Math.max keeps at least one processor even if the runtime reports none.
     */
    private static final int CPU_COUNT = Math.max(1, Runtime.getRuntime().availableProcessors());

    /**
     * volatile lets the double-checked creation below hand other threads a fully built pool.
     */
    private static volatile ThreadPool ioPool;
    private static volatile ThreadPool calculatorPool;

    /** Holds tasks given a delay until they are due, then hands them to their pool. */
    private static final ScheduledExecutorService TIMER;

    static {
        // The single timer thread only waits out delays. Tasks run on their own pool, so a slow
        // task never holds up other delayed tasks.
        ScheduledThreadPoolExecutor timer = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory("timer"));
        // Cancelled delayed tasks leave the timer queue at once instead of waiting out their
        // delay.
        timer.setRemoveOnCancelPolicy(true);
        TIMER = timer;
    }

    private ThreadManager() {
    }

    /**
     * @return the pool for file and network work
     */
    public static ThreadPool getIO() {
        if (ioPool == null) {
            synchronized (ThreadManager.class) {
                if (ioPool == null) {
                    // e.g. 4 processors give 9 IO threads.
                    ioPool = new ThreadPool("io", 2 * CPU_COUNT + 1);
                }
            }
        }
        return ioPool;
    }

    /**
     * @return the pool for image computation
     */
    public static ThreadPool getCalculator() {
        if (calculatorPool == null) {
            synchronized (ThreadManager.class) {
                if (calculatorPool == null) {
                    // e.g. 4 processors give 5 calculator threads.
                    calculatorPool = new ThreadPool("calculator", CPU_COUNT + 1);
                }
            }
        }
        return calculatorPool;
    }

    /**
     * A fixed number of threads working through one unbounded queue of tasks in order.
     */
    public static class ThreadPool implements Executor {

        private final ThreadPoolExecutor executor;

        ThreadPool(String name, int threads) {
            // Core and maximum are equal. With an unbounded queue, extra tasks wait in line, and
            // the pool never grows beyond the core size.
            executor = new ThreadPoolExecutor(threads, threads, 30L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(name));
            // Idle threads end after 30 s, so an unused pool holds no threads.
            executor.allowCoreThreadTimeOut(true);
        }

        /**
         * Runs the task on one of the pool's threads as soon as one is free.
         */
        @Override
        public void execute(Runnable task) {
            // A null task is dropped silently instead of throwing.
            if (task != null) {
                executor.execute(task);
            }
        }

        /**
         * @return an executor that hands each task it gets to this pool once the delay has passed
         */
        public Executor schedule(final long delay, final TimeUnit unit) {
            return new Executor() {
                @Override
                public void execute(final Runnable task) {
                    if (task == null) {
                        return;
                    }
                    TIMER.schedule(new Runnable() {
                        @Override
                        public void run() {
                            // On the timer thread this only hands over the task, which then waits
                            // in the pool's queue like any other.
                            ThreadPool.this.execute(task);
                        }
                    }, delay, unit);
                }
            };
        }
    }

    private static class NamedThreadFactory implements ThreadFactory {

        private final String name;
        /**
         * Numbers threads per factory, starting at 1, e.g. ThreadManager-io-1.
         */
        private final AtomicInteger count = new AtomicInteger(1);

        NamedThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ThreadManager-" + name + "-" + count.getAndIncrement());
            // Work still queued or running is lost when the process exits.
            thread.setDaemon(true);
            return thread;
        }
    }
}
