/*
 * Holds one source account on the import-from screen: its names, key and type, the calendars to
 * import, and the counts shown in its list row.
 */
package com.android.calendar.setting;

import java.util.ArrayList;

class ImportAccountInfo {
    String displayName;
    String accountName;
    String accountKey;
    String accountType;
    ArrayList calendars;
    int calendarCount;
    int taskCount;
    final ImportFromActivity activity;

    ImportAccountInfo(ImportFromActivity activity) {
        this.activity = activity;
        this.calendars = new ArrayList();
    }
}
