/*
 * Builds five lazily created ThreadPoolExecutor pools, each reached through a static getter. Four
 * of them are wrapped in AppExecutors so callers can submit Runnables or get an RxJava worker, and
 * the crash pool is returned as a bare Executor. The serial, disk and crash pools each run one
 * thread over an unbounded queue, so their tasks run one at a time in submission order. The
 * network pool grows without limit, and the computation pool is fixed at half the processor count.
 * Every thread comes from NamedThreadFactory, and getInstance and getComputation return the same
 * object.
 */
package app.sync

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Shared thread pools for background work.
 */
class AppExecutors private constructor(
    @JvmField val executor: ThreadPoolExecutor
) {

    /**
     * The same pool as executor, typed as ExecutorService; execute and asDispatcher both go
     * through it.
     */
    val executorService: ExecutorService = executor

    /**
     * Wraps this executor in a scheduler.
     */
    fun asDispatcher(): Scheduler.Worker {
        // Each call builds a new Scheduler over this pool and returns a new Worker from it, so
        // workers are not shared between callers.
        return Schedulers.from(executorService).createWorker()
    }

    fun execute(command: Runnable) {
        executorService.execute(command)
    }

    private class NamedThreadFactory(
        prefix: String
    ) : ThreadFactory {

        /**
         * Thread names are the prefix, '#' and a per-factory counter starting at 1. For example,
         * the first two network threads are network#1 and network#2, and the AtomicInteger keeps
         * the numbers unique when threads are created concurrently.
         */
        private val namePrefix = "$prefix#"
        private val threadCounter = AtomicInteger(1)

        /**
         * Uses the security manager's thread group when one is installed, otherwise the group of
         * the thread constructing this factory, which is the thread that first reads the pool's
         * lazy property.
         */
        private val threadGroup: ThreadGroup =
            System.getSecurityManager()?.threadGroup
                ?: Thread.currentThread().threadGroup

        override fun newThread(runnable: Runnable): Thread {
            // A stack size of 0 means the JVM default stack size is used.
            return Thread(
                threadGroup,
                runnable,
                namePrefix + threadCounter.getAndIncrement(),
                0
            ).apply {
                // A new Thread inherits daemon status and priority from the thread that calls
                // newThread, so both are reset here and pool threads are always non-daemon with
                // normal priority.
                if (isDaemon) {
                    isDaemon = false
                }
                if (priority != Thread.NORM_PRIORITY) {
                    priority = Thread.NORM_PRIORITY
                }
            }
        }
    }

    companion object {
        private val cpuCount = Runtime.getRuntime().availableProcessors()
        /**
         * The network pool gets at least 2 core threads even on a single processor. The
         * computation pool gets half the processors rounded down, with a floor of 1: for example,
         * 8 cores give 4 and 1 core gives 1.
         */
        private val networkPoolSize = cpuCount.coerceAtLeast(2)
        private val computationPoolSize = (cpuCount / 2).coerceAtLeast(1)

        private val crash: ThreadPoolExecutor by lazy {
            // One thread over an unbounded FIFO queue, like the serial and disk pools.
            ThreadPoolExecutor(
                1,
                1,
                60L,
                TimeUnit.SECONDS,
                LinkedBlockingQueue(),
                NamedThreadFactory("crash")
            )
        }

        @get:JvmName("serialExecutors")
        private val serial: AppExecutors by lazy {
            // With core and maximum both 1, the single thread stays once started, because core
            // threads only time out when allowCoreThreadTimeOut is set; the 5 second keep-alive
            // applies only to threads above the core count.
            AppExecutors(
                ThreadPoolExecutor(
                    /* corePoolSize = */ 1,
                    /* maximumPoolSize = */ 1,
                    /* keepAliveTime = */ 5L,
                    /* unit = */ TimeUnit.SECONDS,
                    /* workQueue = */ LinkedBlockingQueue(),
                    /* threadFactory = */ NamedThreadFactory("serial")
                )
            )
        }

        @get:JvmName("diskExecutors")
        private val disk: AppExecutors by lazy {
            AppExecutors(
                ThreadPoolExecutor(
                    /* corePoolSize = */ 1,
                    /* maximumPoolSize = */ 1,
                    /* keepAliveTime = */ 5L,
                    /* unit = */ TimeUnit.SECONDS,
                    /* workQueue = */ LinkedBlockingQueue(),
                    /* threadFactory = */ NamedThreadFactory("disk")
                )
            )
        }

        @get:JvmName("networkExecutors")
        private val network: AppExecutors by lazy {
            // A SynchronousQueue holds no tasks, so each submission goes to an idle thread or
            // starts a new one, with no upper bound. Threads above the core count end after 60
            // seconds idle.
            AppExecutors(
                ThreadPoolExecutor(
                    /* corePoolSize = */ networkPoolSize,
                    /* maximumPoolSize = */ Int.MAX_VALUE,
                    /* keepAliveTime = */ 60L,
                    /* unit = */ TimeUnit.SECONDS,
                    /* workQueue = */ SynchronousQueue(),
                    /* threadFactory = */ NamedThreadFactory("network")
                )
            )
        }

        @get:JvmName("computationExecutors")
        private val computation: AppExecutors by lazy {
            // allowCoreThreadTimeOut lets even the core threads end after 5 seconds idle, so the
            // pool can shrink to zero threads. Tasks beyond the pool size wait in the unbounded
            // queue.
            AppExecutors(
                ThreadPoolExecutor(
                    /* corePoolSize = */ computationPoolSize,
                    /* maximumPoolSize = */ computationPoolSize,
                    /* keepAliveTime = */ 5L,
                    /* unit = */ TimeUnit.SECONDS,
                    /* workQueue = */ LinkedBlockingQueue(),
                    /* threadFactory = */ NamedThreadFactory("computation")
                ).apply { allowCoreThreadTimeOut(true) }
            )
        }

        /**
         * Executor for network tasks.
         */
        @JvmStatic
        fun getNetwork(): AppExecutors = network

        /**
         * Single-threaded executor for disk operations.
         */
        @JvmStatic
        fun getDisk(): AppExecutors = disk

        /**
         * Executor for CPU-bound work.
         */
        @JvmStatic
        fun getComputation(): AppExecutors = computation

        /**
         * Single-threaded executor for crash handling.
         */
        @JvmStatic
        fun getCrash(): Executor = crash

        /**
         * The general background executor (the computation pool).
         */
        @JvmStatic
        fun getInstance(): AppExecutors = computation

        /**
         * Executor for single-threaded serial work.
         */
        @JvmStatic
        fun getSerial(): AppExecutors = serial
    }
}
