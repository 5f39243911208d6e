package com.draberen.common.sync;

/**
 * Holds the plurals of the synced-item counts on the sync settings screen: firstId for task 2
 * (calendar), secondId for task 3 (notes).
 */
public final class IdRes {
    public static final int firstId;
    public static final int secondId;


    static {
        firstId = R.plurals.sync_count_calendar;
        secondId = R.plurals.sync_count_notes;
    }
}
