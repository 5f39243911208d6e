package com.draberen.common.sync.calendar;

/**
 * What a sync entry asks of the other side: ADD a new record, REPLACE an existing one, DELETE it,
 * CREATE it locally from the server, or NA for no change.
 */
public enum SyncOperation {
    ADD, REPLACE, DELETE, CREATE, NA
}
