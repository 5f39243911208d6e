package tqt.weibo.cn.tqtsdk.log.tqt.log.manager;

import android.content.Context;

public class SmartisanManager {
    private static ISmartisanManager sManager = null;

    private static volatile int svReferences = 0;

    /**
     * Returns the shared instance and counts one reference per call. A null context returns null
     * and is not counted.
     */
    public static synchronized ISmartisanManager getManager(final Context context) {
        if (context == null) {
            return null;
        }

        if (sManager == null) {
            sManager = new SmartisanImpl(context);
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

        // The last reference drops the instance without calling any release method on it.
        if (svReferences < 1) {
            sManager = null;
        }
    }
}
