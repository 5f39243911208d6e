/*
 * Shares one CrashCollector per process behind a reference count. Each getManager call with a
 * non-null context counts one use, and the first such call also creates the collector with that
 * context. Each destroyManager call drops one use, and once fewer than one remain it releases and
 * forgets the collector, so the two calls must be paired.
 */
package tqt.weibo.cn.tqtsdk.log.tqt.log.manager;

import android.content.Context;

import tqt.weibo.cn.tqtsdk.task.daemon.BaseManager;

public class CrashCollectorManager {
    private static BaseManager sManager = null;

    private static volatile int svReferences = 0;

    public static synchronized BaseManager getManager(final Context context) {
        if (context == null) {
            return null;
        }

        if (sManager == null) {
            sManager = new CrashCollector(context);
        }

        svReferences++;

        return sManager;
    }

    public static synchronized void destroyManager() {
        if (sManager == null) {
            svReferences = 0;

            return;
        }

        svReferences--;

        if (svReferences < 1) {
            sManager.release();

            sManager = null;
        }
    }
}
