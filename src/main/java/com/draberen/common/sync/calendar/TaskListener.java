/*
 * Receives a sync task's start, completion or failure, each with its task id.
 */
package com.draberen.common.sync.calendar;

/**
 * 任务事件监听器
 */
public interface TaskListener {
	public void onComplete(int taskId);

	public void onError(int taskId, int errorCode);
	
	public void onStart(int taskId);
}
