package com.draberen.common.sync.calendar2;

import android.net.Uri;
import android.provider.CalendarContract;

/**
 * Calendar provider URIs as the account's sync adapter calls them: the provider then takes the
 * account from the query and lets the writer set sync columns.
 */
public class CalendarUriBuilder {
    public static Uri asSyncAdapter(Uri uri, String accountName, String accountType) {
        return uri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType)
                .build();
    }
}
