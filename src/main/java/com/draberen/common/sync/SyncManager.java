/*
 * Keeps process-wide sync settings in a lazily created singleton and reaches the host's task class
 * by reflection. init must run first: it stores the context, task id and task class name and runs
 * the CloudSyncUtil setup steps. The reflective methods load that class, build it with its
 * no-argument constructor and call a named method on the new instance.
 */
package com.draberen.common.sync;

import android.content.Context;

import com.draberen.common.accounts.SmartisanAccount;
import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.calendar.CloudSyncBaseTask;

import java.lang.reflect.InvocationTargetException;

public class SyncManager {
    private static SyncManager instance;
    private String className;
    private Context context;
    private boolean enabled;
    private int taskId;

    private SyncManager() {
    }

    public static SyncManager getInstance() {
        // Created on the first call, with no locking; later calls return the same object.
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    public void init(Context context, int taskId, String className) {
        CloudSyncUtil.logDebug("SyncCommonApplication", "init and" + " taskId is " + taskId + " and class name is " + className);
        this.context = context;
        this.taskId = taskId;
        this.className = className;
        CloudSyncUtil.applyNotesAccount(this.context, taskId);
        CloudSyncUtil.resolveImei(context);
        CloudSyncUtil.setSyncServiceRunning(context, true);
    }

    public void setDebug(boolean debug) {
        // Writes the static CloudSyncUtil.logEnabled flag, which is shared by the whole process
        // rather than held on this object.
        CloudSyncUtil.logEnabled = debug;
    }

    public int getTaskId() {
        return this.taskId;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Any reflection failure propagates to the caller; before init, className is null and
     * Class.forName throws NullPointerException.
     */
    public CloudSyncBaseTask getCurrentTask(Context context) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class<?> task = Class.forName(this.className);
        return (CloudSyncBaseTask) task.getMethod("getCurrentTask", new Class[]{Context.class}).invoke(task.newInstance(), new Object[]{context});
    }

    public Runnable createPreRemoveAccountTask(SmartisanAccount account, boolean delete) {
        try {
            Class<?> task = Class.forName(this.className);
            // Unlike getCurrentTask, any failure here, including a missing class or method, is
            // printed and yields null, so callers must handle null.
            return (Runnable) task.getMethod("preRemoveAccount", new Class[]{SmartisanAccount.class, Boolean.TYPE}).invoke(task.newInstance(), new Object[]{account, Boolean.valueOf(delete)});
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Runnable createPreAddAccountTask(SmartisanAccount account) {
        try {
            Class<?> task = Class.forName(this.className);
            return (Runnable) task.getMethod("preAddAccount", new Class[]{SmartisanAccount.class}).invoke(task.newInstance(), new Object[]{account});
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

}
