/*
 * Lazily creates a single process-wide holder of background execution resources: a HandlerThread
 * with its Looper and Handler, a single-thread executor for serial tasks, and a fixed pool sized
 * to the CPU count for parallel tasks. All of their threads run at low priority. getInstance
 * creates the holder under a class lock, and tasks enter through submitSingle or submitPool.
 */
package tqt.weibo.cn.tqtsdk.task.daemon;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class DaemonManager {
    private static DaemonManager instance;
    private Handler handler = null;
    private Looper looper = null;
    private ExecutorService singleExecutor = null;
    private ExecutorService poolExecutor = null;

    private DaemonManager() {
        initHandler();
        initSingleExecutor();
        initPoolExecutor();
    }

    /**
     * The null check and creation share one lock on the class, so concurrent first calls construct
     * only one instance.
     */
    public static DaemonManager getInstance() {
        synchronized (DaemonManager.class) {
            if (instance == null) {
                instance = new DaemonManager();
            }
        }
        return instance;
    }

    private void initHandler() {
        if (this.handler == null || looper == null) {
            HandlerThread handlerThread = new HandlerThread(
                    "TaskDaemonManager", Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            // getLooper blocks until the started thread has prepared its Looper, so the Handler is
            // bound to that background thread.
            looper = handlerThread.getLooper();
            handler = new Handler(looper);
        }
    }

    private void initSingleExecutor() {
        if (singleExecutor == null || singleExecutor.isShutdown()) {
            singleExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {

                @Override
                public Thread newThread(Runnable r) {
                    Thread th = new Thread(r);
                    th.setPriority(Thread.MIN_PRIORITY);
                    th.setName("SingleDaemonManager");
                    return th;
                }
            });
        }
    }

    private void initPoolExecutor() {
        if (poolExecutor == null || poolExecutor.isShutdown()) {
            // The pool size is the processor count at creation time, and every pool thread has the
            // same name.
            poolExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r);
                    thread.setPriority(Thread.MIN_PRIORITY);
                    thread.setName("PoolDaemonManager");
                    return thread;
                }
            });
        }
    }

    /**
     * Tasks run one at a time in submission order. An exception thrown by a task is held in the
     * returned Future, which is not kept.
     */
    public void submitSingle(Runnable task) {
        singleExecutor.submit(task);
    }

    public void submitPool(Runnable task) {
        poolExecutor.submit(task);
    }
}
