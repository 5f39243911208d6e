/*
 * Records one statistic on its executor thread, first creating the StatManager instance through
 * StatisticsInitializer when none exists. A null params array records a plain action. Any array,
 * even the empty one made by calling with no extra arguments, records an event with module, action
 * and params.
 */
package tqt.weibo.cn.tqtsdk.log.tqt.log.task;

import android.content.Context;

import tqt.weibo.cn.tqtsdk.log.stat.StatManager;

public class LogSendTask implements Runnable {

    private Context context = null;

    private String module;

    private String action;

    private String[] params;

    public LogSendTask(final Context context, final String module, final String action, final String... params) {
        this.context = context;
        this.module = module;
        this.action = action;
        this.params = params;
    }

    @Override
    public void run() {
        if (StatManager.getInstance() == null) {
            StatisticsInitializer.initStatistics(context);
        }

        if (params == null) {
            StatManager.getInstance().recordAction(action);
        } else {
            StatManager.getInstance().recordEvent(module, action, params);
        }
    }

}
