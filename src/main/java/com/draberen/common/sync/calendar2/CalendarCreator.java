/*
 * Creates a calendar for one account in the Android Calendar Provider: the constructor takes the
 * content resolver from the context once, and createCalendar fills the calendar columns and
 * inserts them.
 */
package com.draberen.common.sync.calendar2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

public class CalendarCreator {
	Context context;
	
	ContentResolver resolver;
	
	public CalendarCreator(Context context) {
		this.context = context;
		resolver = context.getContentResolver();
	}
	
	
	/**
	 * Returns the new row's URI, or null if the provider declines the insert. The account name
	 * also serves as owner account, and the time zone is the device default at the moment of the
	 * call.
	 */
	public Uri createCalendar(String accountName, String accountType, String name,
							  String displayName) {
		ContentValues values = new ContentValues();
		
		values.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
		values.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountType);
		values.put(CalendarContract.Calendars.NAME, name);
		values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, displayName);
		values.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xff0000ff);//opaque blue argb value
		values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
		values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
		values.put(CalendarContract.Calendars.OWNER_ACCOUNT, accountName);
		values.put(CalendarContract.Calendars.VISIBLE, 1);
		values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
		values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
		values.put(CalendarContract.Calendars.DIRTY, 0);
		
		// The insert goes through the sync-adapter URI for the same account name and type that are
		// written into the row.
		Uri calUri = CalendarUriBuilder.asSyncAdapter(CalendarContract.Calendars.CONTENT_URI, accountName,
				accountType);
		Uri result = resolver.insert(calUri, values);
		
		return result;
	}
}
