package com.draberen.common.sync.calendar;

import com.draberen.common.sync.account.CloudSyncUtil;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The queue of sync tasks, one per process. Tasks wait ordered by priority (highest first, in
 * arrival order among equals) and run one at a time on a worker thread. Each task reports to this
 * queue, which hands the events on to the registered listeners. A task whose id is already
 * waiting or running is not queued twice.
 */
public class SyncManager implements TaskListener {
    private static SyncManager instance;

    private final ArrayList<CloudSyncBaseTask> waiting = new ArrayList<CloudSyncBaseTask>();
    private final CopyOnWriteArrayList<TaskListener> listeners = new CopyOnWriteArrayList<TaskListener>();
    private CloudSyncBaseTask running;
    private Thread worker;

    private SyncManager() {
    }

    public static synchronized SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    public synchronized void addTask(CloudSyncBaseTask task) {
        if (task == null || task.equals(running) || waiting.contains(task)) {
            return;
        }
        task.setListener(this);
        int index = 0;
        while (index < waiting.size() && waiting.get(index).getPriority() >= task.getPriority()) {
            index++;
        }
        waiting.add(index, task);
        if (worker == null) {
            worker = new Thread(this::runTasks, "SyncTaskQueue");
            worker.start();
        }
    }

    /** Drops the waiting task with this id and cancels it if it is the one running. */
    public synchronized void removeTask(int taskId) {
        for (int i = waiting.size() - 1; i >= 0; i--) {
            if (waiting.get(i).getTaskId() == taskId) {
                waiting.remove(i);
            }
        }
        if (running != null && running.getTaskId() == taskId) {
            running.cancel();
        }
    }

    /** Drops every waiting task and cancels the running one. */
    public synchronized void clearTasks() {
        waiting.clear();
        stopSync();
    }

    /** The tasks waiting, and the running one until it has reported its end. */
    public synchronized int getTaskCount() {
        return waiting.size() + (running != null ? 1 : 0);
    }

    public void registerListener(TaskListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void unregisterListener(TaskListener listener) {
        listeners.remove(listener);
    }

    /** After a forced logout: nothing waits and nothing goes on running. */
    public void reset() {
        clearTasks();
    }

    /** Cancels the running task; it stops before its next request. */
    public synchronized void stopSync() {
        if (running != null) {
            running.cancel();
        }
    }

    private void runTasks() {
        while (true) {
            CloudSyncBaseTask task;
            synchronized (this) {
                if (waiting.isEmpty()) {
                    worker = null;
                    return;
                }
                task = waiting.remove(0);
                running = task;
            }
            try {
                task.run();
            } catch (RuntimeException e) {
                CloudSyncUtil.logDebug("SyncManager", "task " + task.getTaskId() + ": " + e);
            }
            synchronized (this) {
                running = null;
            }
        }
    }

    private synchronized void finished(int taskId) {
        if (running != null && running.getTaskId() == taskId) {
            running = null;
        }
    }

    @Override
    public void onStart(int taskId) {
        for (TaskListener listener : listeners) {
            listener.onStart(taskId);
        }
    }

    @Override
    public void onComplete(int taskId) {
        finished(taskId);
        for (TaskListener listener : listeners) {
            listener.onComplete(taskId);
        }
    }

    @Override
    public void onError(int taskId, int errorCode) {
        finished(taskId);
        for (TaskListener listener : listeners) {
            listener.onError(taskId, errorCode);
        }
    }
}
