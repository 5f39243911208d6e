/*
 * Opens RepeatActivity for the event's recurrence, passing the start time, time zone, current rule
 * and whether the calendar's account type supports lunar repeats; the result comes back under
 * request code 0.
 */
package com.android.calendar.event;

import android.content.Intent;
import android.view.View;

import com.android.calendar.CalendarUtils;
import com.android.calendar.account.AccountUtils;
import com.android.calendar.recurrence.RepeatActivity;
import com.android.calendar.time.ZonedTime;

class RepeatClickListener implements View.OnClickListener {

    final EditEventView eventFragment;
    RepeatClickListener(EditEventView eEventView) {
        this.eventFragment = eEventView;
    }

    @Override
    public void onClick(View view) {
        // With no calendarInfo the tap does nothing, since its accountType is needed for the lunar
        // check.
        if (!CalendarUtils.isFastDoubleClick(view) && null != this.eventFragment.calendarInfo) {
            boolean supportLunar;
            Intent intent = new Intent();
            supportLunar = AccountUtils.isLunarSupported(this.eventFragment.calendarInfo.accountType);
            ZonedTime ztime = new ZonedTime();
            // A separate ZonedTime is set from startTime and given originalTimeZone; the extra
            // holds what normalize returns for it.
            ztime.set(this.eventFragment.startTime);
            ztime.timezone = this.eventFragment.originalTimeZone;
            intent.putExtra("extra.start_date",
                    ztime.normalize(true));
            intent.putExtra("extral.timezone", this.eventFragment.originalTimeZone);
            intent.putExtra("extra.rrule", this.eventFragment.recurrenceRule);
            intent.putExtra("extra.support_lunar_calenar_repeat", supportLunar);
            intent.setClass(this.eventFragment.activity, RepeatActivity.class);
            this.eventFragment.startActivityDelayed(intent, 0);
        }
    }
}
