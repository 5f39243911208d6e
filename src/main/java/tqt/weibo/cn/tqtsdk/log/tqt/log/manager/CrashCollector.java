/*
 * Captures uncaught exceptions as a text report and hands it to file storage and upload, then
 * passes the crash on to the handler that was in place before. startCollector installs this object
 * as the default handler, and stopCollector restores the saved one. Activities added through
 * register are tracked by weak reference, and their toString values form the activity_stack
 * section of each report. The reference list is guarded by this object's lock, which register,
 * unregister and buildActivityStack all take.
 */
package tqt.weibo.cn.tqtsdk.log.tqt.log.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import tqt.weibo.cn.tqtsdk.kit.io.Md5Util;
import tqt.weibo.cn.tqtsdk.kit.io.StorageUtils;
import tqt.weibo.cn.tqtsdk.kit.io.SystemInfo;
import tqt.weibo.cn.tqtsdk.log.tqt.log.crashlog.CrashLogUtil;
import tqt.weibo.cn.tqtsdk.log.tqt.log.crashlog.EncryptedPayload;

public class CrashCollector implements Thread.UncaughtExceptionHandler, ICrashCollectorManager {

    /**
     * Read once when the class loads, so it holds whatever default handler existed then;
     * stopCollector reinstates it and each crash is forwarded to it.
     */
    private static Thread.UncaughtExceptionHandler sDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * Raw list of WeakReference to Activity, so registration alone does not keep an activity
     * reachable; cleared references stay in the list.
     */
    private ArrayList mActivityRefs = new ArrayList();

    private Context mContext = null;

    private CrashCollector sSelf = this;

    CrashCollector(final Context context) {
        mContext = context;
    }

    @Override
    public void release() {
    }

    @Override
    public boolean startCollector() {
        Thread.setDefaultUncaughtExceptionHandler(sSelf);

        return true;
    }

    @Override
    public boolean stopCollector() {
        Thread.setDefaultUncaughtExceptionHandler(sDefaultHandler);

        return true;
    }

    @Override
    public synchronized boolean register(final Activity activity) {
        if (activity == null) {
            return false;
        }

        // WeakReference没有重写equals，需要比较其引用的Activity
        for (Object item : mActivityRefs) {
            // A duplicate registration returns true and leaves the list unchanged.
            if (item != null && ((WeakReference) item).get() == activity) {
                return true;
            }
        }

        mActivityRefs.add(new WeakReference(activity));

        return true;
    }

    @Override
    public synchronized boolean unregister(final Activity activity) {
        if (activity == null) {
            return false;
        }

        // Removes only the first entry that points at this activity, and returns false when none
        // does.
        for (int i = 0; i < mActivityRefs.size(); i++) {
            WeakReference ref = (WeakReference) mActivityRefs.get(i);
            if (ref != null && ref.get() == activity) {
                mActivityRefs.remove(i);
                return true;
            }
        }

        return false;
    }

    @Override
    public void uncaughtException(final Thread t, final Throwable ex) {
        try {
            StringWriter sw = new StringWriter();

            PrintWriter pw = new PrintWriter(sw);

            // Writer.append writes the text null when the exception has no message.
            pw.append(ex.getMessage()); // append the message on top of the
                                        // stack trace.
            ex.printStackTrace(pw);

            Log.getStackTraceString(ex);

            Throwable cause = ex.getCause();

            // Walks the cause chain to its end, printing each cause's trace in turn.
            while (cause != null) {
                cause.printStackTrace(pw);

                cause = cause.getCause();
            }

            final String report = buildCrashReport(sw.toString());

            pw.close();

            // The report is built once before either step, so the file and the upload get the same
            // text; sUploadCrash gates the file write and sSendImmediately gates the upload.
            if (CrashLogUtil.sUploadCrash) {
                writeToFile(report);
            }

            if (CrashLogUtil.sSendImmediately) {
                uploadCrash(report);
            }
        } catch (final Exception e2) {
        }

        // The catch above discards any exception from building, writing or sending, so a failure
        // there still lets the crash reach the saved handler.
        sDefaultHandler.uncaughtException(t, ex);

    }

    private String writeToFile(final String report) {
        boolean isSDPresent = StorageUtils.isExternalStorageMounted();

        if (!isSDPresent) {
            return null;
        }

        FileOutputStream fos = null;

        try {
            String path = CrashLogUtil.getLogFilePath(mContext);

            File f = new File(path);

            // Opened in append mode, so several crashes in one process land in the same file, one
            // after another.
            fos = new FileOutputStream(f, true);

            if (System.getProperty("line.separator") == null) {
            }

            OutputStreamWriter owr = new OutputStreamWriter(fos, "utf-8");

            // The encrypted layout is the encrypted key, one newline, then the ciphertext of the
            // whole report.
            if (CrashLogUtil.sEncrypted) {
                EncryptedPayload penc = CrashLogUtil.encryptForUpload(report);

                owr.write(penc.getKey());
                owr.write('\n');
                owr.write(penc.getContent());
            } else {
                owr.write(report);
            }

            owr.flush();
            fos.flush();
            fos.close();
            return path;
        } catch (final Exception ex) {
            // Any failure, encryption included, closes the stream and returns null.
            if (fos != null) {
                try {
                    fos.close();
                } catch (final Exception closeEx) {
                }
            }
            return null;
        }
    }

    /**
     * Hands the report to the dispatcher from LogDispatcherFactory; TaskDispatcher.uploadCrashLog,
     * for one, queues a CrashUploadTask on its pool.
     */
    private void uploadCrash(final String report) {
        ((ILogDispatcher) LogDispatcherFactory.create(mContext)).uploadCrashLog(report);
    }

    private String buildCrashReport(final String trace) {
        StringBuffer sb = new StringBuffer();

        Date now = new Date();

        // Layout: '#' and the date, system info, 'md5:' and the digest, '#AndroidRuntime:', the
        // trace, '#activity_stack:', the stack lines, then '#end'.
        sb.append("#").append(now.toString());
        sb.append("\n");
        sb.append(SystemInfo.buildSystemInfo(mContext));

        sb.append("md5:");
        // The digest covers only the trace, so the same stack in two crashes gives the same md5
        // line whatever the date or device.
        sb.append(Md5Util.md5Hex(trace));
        sb.append("\n");
        sb.append("#AndroidRuntime:");
        sb.append("\n");
        sb.append(trace);

        sb.append("\n");
        sb.append("#activity_stack:");
        sb.append("\n");
        sb.append(buildActivityStack());

        sb.append("#end");

        return sb.toString();
    }

    private synchronized String buildActivityStack() {
        StringBuilder sb = new StringBuilder();

        final int size = mActivityRefs.size();

        for (int i = 0; i < size; i++) {
            // Example: a live first entry and a collected second entry give two lines, 0: followed
            // by the activity text, then 1: alone.
            sb.append(i).append(":");

            WeakReference ref = (WeakReference) mActivityRefs.get(i);

            if (ref != null && ref.get() != null) {
                sb.append(((Activity) ref.get()).toString());
            }

            sb.append("\n");
        }

        return sb.toString();
    }
}
