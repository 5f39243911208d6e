package com.draberen.common.sync.calendar;

/**
 * A record that syncs: its local row id, the server's id for it (syncId), what the sync does with
 * it, and whether it goes up even when unchanged (forceUpdate). taskId is the sync task it belongs
 * to (2 calendar, 3 notes).
 */
public class SyncEntity {
    public String id;
    public String syncId;
    public SyncOperation operation = SyncOperation.NA;
    public boolean forceUpdate;
    protected final int taskId;

    public SyncEntity(int taskId) {
        this.taskId = taskId;
    }
}
