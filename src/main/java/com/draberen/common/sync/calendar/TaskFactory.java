/*
 * Maps a task id to a task and sets its priority. Ids 2 and 3 ask SyncManager for its current task
 * and build a new calendar or note task only if that throws. Id 7 builds a new folder task. Any
 * other id returns null.
 */
package com.draberen.common.sync.calendar;

import android.content.Context;

import com.draberen.common.sync.SyncManager;

/**
 * 任务工厂
 */
public class TaskFactory {
	
	/**
	 * 建立任务
	 * @param context 执行任务的环境
	 * @param id 任务ID
	 * @return 任务
	 */
	public static CloudSyncBaseTask create(Context context, int id) {
		CloudSyncBaseTask task = null;
		switch (id) {
		case 2:
			try {
				task = SyncManager.getInstance().getCurrentTask(context);
			} catch (Exception e) {
				task = new CalendarTask(context);
			}
			task.setPriority(5);
			break;
		case 3:
			try {
				task = SyncManager.getInstance().getCurrentTask(context);
			} catch (Exception e) {
				task = new NoteSyncTask(context);
			}
			task.setPriority(4);
			break;
		case 7:
			task = new FolderSyncTask(context);
			task.setPriority(1);
			break;
		}
		return task;
	}
}
