/*
 * Keeps a per-user log of sync task outcomes in the log table and derives sync state from it.
 * insertLog deletes before it inserts, so a new row replaces any earlier one with the same uid,
 * task type and result. Reads take the newest row by time or by version. Exit rows (task type 0,
 * result EXIT) limit how far back a sync time is trusted: getLastSyncTime returns 0 for anything
 * older than the latest exit. Any stored time later than the current clock wipes the whole table.
 */
package com.draberen.common.sync.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.draberen.common.sync.account.CloudSyncUtil;

public class SyncLogManager {

    private Context context;
    private SyncLogProvider provider;

    private static String TAG = "CommonDBHelper";

    public SyncLogManager(Context context) {
        this.context = context;
        // Every manager gets the same singleton provider, so all of them read and write one
        // database.
        provider = SyncLogProvider.getInstance(context);
    }

    /**
     * Replaces a log with the same uid, task type and result by a new one.
     *
     * @param version 一行记录中的sync version
     */
    public boolean insertLog(int taskType, String result, String version, long t, String uid,
            String... data) {
        boolean bRet = false;
        ContentValues cv = new ContentValues();
        try {
            // delete existing same log
            // 先删除同样的日志
            provider.delete(LogContract.CONTENT_URI, "uid=? AND task_type=? AND result=?", new String[] {
                    uid, String.valueOf(taskType), result
            });

            // clean cv
            cv.clear();
            cv.put("task_type", taskType);
            cv.put("result", result);
            cv.put("time", t);
            cv.put("uid", uid);

            // data1 is stored only when exactly one extra value is passed. Zero values, or two or
            // more, leave both data1 and data2 unset; recordExit, for example, passes none.
            if (data.length == 1) {
                cv.put("data1", data[0]);
            }


            // A null or empty version leaves the column NULL.
            if (!TextUtils.isEmpty(version)) {
                cv.put("version", version);
            }

            // A failed insert makes the provider throw SQLException, which the catch turns into
            // false. The delete above is not undone.
            provider.insert(LogContract.CONTENT_URI, cv);
            bRet = true;
        } catch (SQLException e) {
            bRet = false;
        }
        return bRet;
    }


    /**
     * 
     * @param bLogout 是否是手动注销账号
     */
    public void recordExit(boolean bLogout, long t, String uid) {
        CloudSyncUtil.logDebug(TAG, "insertExitLog(" + bLogout + ", " + t + ", " + uid + ")");
        if (bLogout) {
            // user explicit logout, delete all log only related to current user
            provider.delete(LogContract.CONTENT_URI, "uid=?", new String[] {
                uid
            });
        } else {
            // no logout: just delete logs older than latest successful sync time
            int[] taskTypeArr = {
                    1, 2, 3, 7
            };

            // For each listed task type, rows older than the newest OK sync are removed. When
            // getLastSyncTime gives 0, either because there is no OK row or because that row
            // predates the last exit, the condition time < 0 matches no ordinary timestamp and
            // nothing is removed.
            for (int taskType : taskTypeArr) {
                long ts = getLastSyncTime(taskType, true, uid);
                provider.delete(LogContract.CONTENT_URI, "time <? AND uid=? AND task_type=" + taskType, new String[] {
                        String.valueOf(ts), uid
                });
            }

            // Clears every task-type-0 row for this uid, not only the EXIT rows, so the new EXIT
            // row below is the only one left for the user.
            deleteByTaskTypeAndUid(0, uid);
            // No data values are passed, so data1 stays unset.
            insertLog(0, "EXIT", null,
                    System.currentTimeMillis(), uid);
        }
    }

    public int deleteAll() {
        int count = 0;
        try {
            // A null selection deletes every row for every uid. Any exception is swallowed and 0
            // is returned.
            count = provider.delete(LogContract.CONTENT_URI, null, null);
        } catch (Exception e) {

        }
        return count;
    }

    public int deleteByTaskType(int taskType) {
        // Removes matching rows for all uids. The quoted number still matches the INTEGER column
        // through SQLite's type affinity.
        String where = "task_type='" + taskType + "'";
        int count = 0;
        try {
            count = provider.delete(LogContract.CONTENT_URI, where, null);
        } catch (Exception e) {
        }
        return count;
    }

    public int deleteByTaskTypeAndUid(int taskType, String uid) {
        String where = "task_type=? AND uid=?";

        int count = 0;
        try {
            count = provider.delete(LogContract.CONTENT_URI, where, new String[] {
                    String.valueOf(taskType), String.valueOf(uid)
            });
        } catch (Exception e) {
        }
        return count;
    }
 
    /**
     * 查找上次程序结束被回收的时间
     */
    public long getLastExitTime() {
        long lastTimeInMillis = 0;
        // Not filtered by uid, so this finds the newest exit of any user.
        String sSelect = "result='EXIT' AND task_type='0'";
        String sSortOrder = "time DESC LIMIT 1";

        String column = "time";
        Cursor cursor = provider.query(LogContract.CONTENT_URI, null,
                sSelect, null,
                sSortOrder);
        try {
            if (cursor.moveToFirst()) {
                lastTimeInMillis = cursor.getLong(cursor.getColumnIndex(column));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A stored time ahead of the device clock clears the entire log and reports 0.
        if (lastTimeInMillis > System.currentTimeMillis()) {
            deleteAll();
            return 0;
        }
        return lastTimeInMillis;
    }

    /**
     * 根据sync result查询上次同步时间 如果查找不到返回0
     *
     * @param okOnly 是否只查找result为OK 的时间
     * @param uid 用户id
     */
    public long getLastSyncTime(int taskType, boolean okOnly, String uid) {
        long lastTimeInMillis = 0;
        String tmpselect = "task_type=? AND uid =?";
        String selection = okOnly ? tmpselect + " AND result='OK'" : tmpselect;
        String sortOrder = "time DESC LIMIT 1";
        String column = "time";
        Cursor cursor = provider.query(
                LogContract.CONTENT_URI, null,
                selection,
                new String[] {
                        String.valueOf(taskType), String.valueOf(uid)
                },
                sortOrder);
        try {
            if (cursor.moveToFirst()) {
                lastTimeInMillis = cursor.getLong(cursor.getColumnIndex(column));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // A sync older than the last exit counts as none: with the last OK row at time 1000 and
        // the last exit at 2000, the result is 0. getLastExitTime may itself wipe the table.
        if (lastTimeInMillis < getLastExitTime()) {
            lastTimeInMillis = 0;
        }

        // Same guard as in getLastExitTime: a time in the future clears the log and returns 0.
        if (lastTimeInMillis > System.currentTimeMillis()) {
            deleteAll();
            return 0;
        }
        return lastTimeInMillis;
    }

    /*
     * 根据taskType查询上次同步的version
     */
    public String getLastSyncVersion(int taskType, String uid) {
        // Stays the empty string when no OK row matches the task type and uid.
        String lastSyncVersion = "";
        String tmpselect = "task_type=? AND uid =? AND result='OK'";
        String selection = tmpselect;

        // 按SyncVer倒序排列
        String sortOrder = "version DESC LIMIT 1";
        String column = "version";
        // version is a TEXT column, so rows are ranked by string comparison; "9", for example,
        // ranks above "10".
        Cursor cursor = provider.query(
                LogContract.CONTENT_URI, null,
                selection, new String[] {
                        String.valueOf(taskType), String.valueOf(uid)
                },
                sortOrder);
        try {
            if (cursor.moveToFirst()) {
                // If the newest row has no version stored, getString returns null.
                lastSyncVersion = cursor.getString(cursor.getColumnIndex(column));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        CloudSyncUtil.logDebug(TAG, "getLastSyncVerByType version is " + lastSyncVersion
                + " and taskType is " + taskType + " and uid is " + uid);
        return lastSyncVersion;
    }

}
