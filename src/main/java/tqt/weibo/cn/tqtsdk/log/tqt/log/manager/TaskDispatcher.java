/*
 * Implements the log dispatcher by wrapping each request in a Runnable task and queueing it, so
 * the boolean methods return true at once, before the task runs. Two executors share the work. A
 * single-thread executor takes statistic sends, cache upload, data clearing and config sync, so
 * these run one at a time in submission order. A fixed pool takes crash uploads, listener
 * registration, preference reports, launch events, logging, and begin, end and usage reports, and
 * these may run concurrently in any order. Both executors are created on first use and recreated
 * after shutdown, and onProcessKill alone works on the caller's thread.
 */
package tqt.weibo.cn.tqtsdk.log.tqt.log.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.statistic.WBAgent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import tqt.weibo.cn.tqtsdk.log.tqt.log.task.BeginTask;
import tqt.weibo.cn.tqtsdk.log.tqt.log.task.CrashUploadTask;
import tqt.weibo.cn.tqtsdk.log.tqt.log.task.EndTask;
import tqt.weibo.cn.tqtsdk.log.tqt.log.task.ExitTask;
import tqt.weibo.cn.tqtsdk.log.tqt.log.task.LaunchStatTask;
import tqt.weibo.cn.tqtsdk.log.tqt.log.task.ListenerTask;
import tqt.weibo.cn.tqtsdk.log.tqt.log.task.LogSendTask;
import tqt.weibo.cn.tqtsdk.log.tqt.log.task.LogWriteTask;
import tqt.weibo.cn.tqtsdk.log.tqt.log.task.PreferenceReporter;
import tqt.weibo.cn.tqtsdk.log.tqt.log.task.PreferenceTask;
import tqt.weibo.cn.tqtsdk.log.tqt.log.task.ReportTask;
import tqt.weibo.cn.tqtsdk.log.tqt.log.task.StatisticsFlusher;
import tqt.weibo.cn.tqtsdk.log.tqt.log.task.StatisticsInitializer;
import tqt.weibo.cn.tqtsdk.log.tqt.log.task.StatisticsReporter;

public class TaskDispatcher implements ILogDispatcher {
    private ExecutorService sExecutor = null;

    private ExecutorService sPoolExecutor = null;

    private int sPoolSize = 1;

    private Context mContext = null;

    private TaskDispatcher sSelf = this;

    TaskDispatcher(final Context context) {
        mContext = context;

        // Pool size is the processor count at construction, for example 4 threads on a four-core
        // device.
        sPoolSize = Runtime.getRuntime().availableProcessors();
    }

    @Override
    public void shutdown() {
        // Tasks queued before this call still run; later submissions build fresh executors through
        // the ensure methods.
        if (sExecutor != null && !sExecutor.isShutdown()) {
            sExecutor.shutdown();
        }

        sExecutor = null;

        if (sPoolExecutor != null && !sPoolExecutor.isShutdown()) {
            sPoolExecutor.shutdown();
        }

        sPoolExecutor = null;
        sSelf = null;
    }

    /**
     * Synchronized so two threads racing on first use don't each create an executor; an executor
     * that has been shut down is replaced.
     */
    private synchronized void ensureSingleExecutor() {
        if (sExecutor == null || sExecutor.isShutdown()) {
            sExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(final Runnable runnable) {
                    return new Thread(runnable);
                }
            });
        }
    }

    private void submitSingle(final Runnable runnable) {
        ensureSingleExecutor();

        sExecutor.submit(runnable);
    }

    private synchronized void ensurePoolExecutor() {
        if (sPoolExecutor == null || sPoolExecutor.isShutdown()) {
            if (sPoolSize < 0) {
                sPoolSize = 1;
            }

            sPoolExecutor = Executors.newFixedThreadPool(sPoolSize, new ThreadFactory() {
                @Override
                public Thread newThread(final Runnable runnable) {
                    return new Thread(runnable);
                }
            });
        }
    }

    /**
     * Same pattern as submitSingle but on the pool, so tasks sent here have no ordering between
     * them.
     */
    private void submitPool(final Runnable runnable) {
        ensurePoolExecutor();

        sPoolExecutor.submit(runnable);
    }

    /**
     * 发送统计事件
     * 
     * @param eventName
     *            事件名称
     */
    @Override
    public boolean sendStatistic(final String eventName) {
        // The cast makes the varargs array itself null, which LogSendTask treats as a plain action
        // with no module or parameters.
        submitSingle(new LogSendTask(mContext, null, eventName, (String[]) null));

        return true;
    }

    @Override
    public boolean uploadCache() {
        // uploadCache, clearData and syncConfig share the single thread with sendStatistic, so
        // each task waits for those queued before it.
        submitSingle(new StatisticsInitializer(mContext));

        return true;
    }

    @Override
    public boolean clearData() {
        submitSingle(new StatisticsFlusher());

        return true;
    }

    @Override
    public boolean syncConfig() {
        submitSingle(new PreferenceReporter(mContext));

        return true;
    }

    @Override
    public boolean uploadCrashLog(final String report) {
        // Crash uploads go to the pool, so they need not wait behind queued statistic sends.
        submitPool(new CrashUploadTask(mContext, report));

        return true;
    }

    @Override
    public boolean registerPreferenceListener(final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        submitPool(new ListenerTask(mContext, listener));

        return true;
    }

    @Override
    public boolean reportPreferences() {
        submitPool(new ReportTask());

        return true;
    }

    @Override
    public boolean reportPreference(final SharedPreferences sharedPreferences, final String key) {
        submitPool(new PreferenceTask(sharedPreferences, key));

        return true;
    }

    /**
     * reportEventOne through reportEventThirteen each queue a LaunchStatTask numbered as the
     * method name says, from 1 here to 13 in reportEventThirteen.
     */
    @Override
    public boolean reportEventOne() {
        submitPool(new LaunchStatTask(mContext, 1));

        return true;
    }

    @Override
    public boolean reportEventTwo() {
        submitPool(new LaunchStatTask(mContext, 2));

        return true;
    }

    @Override
    public boolean reportEventThree() {
        submitPool(new LaunchStatTask(mContext, 3));

        return true;
    }

    @Override
    public boolean reportEventFour() {
        submitPool(new LaunchStatTask(mContext, 4));

        return true;
    }

    @Override
    public boolean reportEventFive() {
        submitPool(new LaunchStatTask(mContext, 5));

        return true;
    }

    @Override
    public boolean reportEventSix() {
        submitPool(new LaunchStatTask(mContext, 6));

        return true;
    }

    @Override
    public boolean reportEventSeven() {
        submitPool(new LaunchStatTask(mContext, 7));

        return true;
    }

    @Override
    public boolean reportEventEight() {
        submitPool(new LaunchStatTask(mContext, 8));

        return true;
    }

    @Override
    public boolean reportEventNine() {
        submitPool(new LaunchStatTask(mContext, 9));

        return true;
    }

    @Override
    public boolean reportEventTen() {
        submitPool(new LaunchStatTask(mContext, 10));

        return true;
    }

    @Override
    public boolean reportEventEleven() {
        submitPool(new LaunchStatTask(mContext, 11));

        return true;
    }

    @Override
    public boolean reportEventTwelve() {
        submitPool(new LaunchStatTask(mContext, 12));

        return true;
    }

    @Override
    public boolean reportEventThirteen() {
        submitPool(new LaunchStatTask(mContext, 13));

        return true;
    }

    @Override
    public void logWithContext(final Context context, final String method) {
        // logWithContext, reportBegin and reportEnd pass the caller's context to their tasks; the
        // other methods use the context given at construction.
        submitPool(new LogWriteTask(context, method, null));
    }

    @Override
    public void reportLaunch() {
        submitPool(new StatisticsReporter(mContext));
    }

    @Override
    public void reportBegin(final Context context) {
        submitPool(new BeginTask(context));
    }

    @Override
    public void reportEnd(final Context context) {
        submitPool(new EndTask(context));
    }

    @Override
    public void onProcessKill(final Context context) {
        // Runs on the calling thread, with no task queued.
        WBAgent.onKillProcess();
    }

    @Override
    public void reportUsage() {
        submitPool(new ExitTask(mContext));
    }

}
