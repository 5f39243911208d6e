package com.draberen.common.sync.calendar;

/**
 * 任务当前执行的动作
 */
public enum TaskState {
	/**
	 * A task goes IDLE, then RUNNING, and ends FINISHED after destroy(), even when cancelled.
	 */
	IDLE, //空闲
	RUNNING, //执行
	CANCELLED, //停止
	FINISHED //完结
}
