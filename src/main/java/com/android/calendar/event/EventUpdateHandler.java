/*
 * Applies the edit-event view's delayed updates by message.what: 1 and 2 show a picked start or
 * end time carried as a Long, 20 reapplies the all-day switch, 33 loads the default calendar, 51
 * restores saved times and 52 clears them. savedStartMillis and savedEndMillis link these cases: 1
 * and 2 store picks, 51 copies stored values back, and 52 sets both to -1, meaning nothing saved.
 */
package com.android.calendar.event;

import android.os.Handler;
import android.os.Message;

import com.android.calendar.account.CalendarInfo;
import com.android.calendar.time.TimeOffset;

class EventUpdateHandler extends Handler {
    final EditEventView eventFragment;

    EventUpdateHandler(EditEventView view) {
        this.eventFragment = view;
    }

    @Override
    public void handleMessage(Message message) {
        long startTime;
        switch (message.what) {
            case 1:
                // Messages 1 and 2 must carry a Long in obj; a null or another type throws here.
                startTime = ((Long) message.obj).longValue();
                // A value of 0 means no pick: the fields are redrawn from the model's start and
                // startTime is reset to it.
                if (startTime != 0L) {
                    this.eventFragment.savedStartMillis = startTime;
                    eventFragment.setDateTimeText(this.eventFragment.startDateButton, this.eventFragment.startWeatherView,
                            startTime);
                    eventFragment.setTimeText(this.eventFragment.startTimeButton, startTime);
                    // tempStartTime takes the picked value so its difference from the current
                    // startTime can go to setStartFromPicker as an offset.
                    this.eventFragment.tempStartTime.set(startTime);
                    this.eventFragment.tempStartTime.normalize(true);
                    TimeOffset offset = this.eventFragment.tempStartTime
                            .subtract(this.eventFragment.startTime);
                    eventFragment.setStartFromPicker(offset);
                } else {
                    eventFragment.setDateTimeText(this.eventFragment.startDateButton, this.eventFragment.startWeatherView,
                            this.eventFragment.model.start);
                    eventFragment.setTimeText(this.eventFragment.startTimeButton,
                            this.eventFragment.model.start);
                    this.eventFragment.startTime.set(this.eventFragment.model.start);
                }
                // Runs in both branches, so the repeat text is refreshed with 0 when no time was
                // picked.
                this.eventFragment.updateRepeatText(startTime);
                break;

            case 2:
                startTime = ((Long) message.obj).longValue();
                if (startTime != 0L) {
                    // Unlike case 1, the end time's own object is left as it is here; only the
                    // saved value and the visible fields change.
                    this.eventFragment.savedEndMillis = startTime;
                    eventFragment.setDateTimeText(this.eventFragment.endDateButton, this.eventFragment.endWeatherView,
                            startTime);
                    eventFragment.setTimeText(this.eventFragment.endTimeButton, startTime);
                } else {
                    eventFragment.setDateTimeText(this.eventFragment.endDateButton, this.eventFragment.endWeatherView,
                            this.eventFragment.model.end);
                    eventFragment.setTimeText(this.eventFragment.endTimeButton, this.eventFragment.model.end);
                    this.eventFragment.endTime.set(this.eventFragment.model.end);
                }
                break;

            case 20:
                this.eventFragment.onAllDayChanged(this.eventFragment.allDaySwitch.isChecked());
                break;

            case 33:
                CalendarInfo calendarinfo = CalendarInfo
                        .getDefaultCalendar(this.eventFragment.activity);
                // A null default calendar leaves the current selection and any open picker
                // untouched.
                if (calendarinfo != null) {
                    this.eventFragment.setCalendarInfo(calendarinfo);
                    // An open picker is closed and opened again through showCalendarSelector after
                    // the new calendar is applied.
                    if (this.eventFragment.calendarPicker != null
                            && this.eventFragment.calendarPicker.isShowing()) {
                        this.eventFragment.calendarPicker.dismiss();
                        this.eventFragment.showCalendarSelector();
                    }
                }
                break;

            case 51:
                // -1 marks an unsaved value, so only a stored time is copied back.
                if (this.eventFragment.savedStartMillis != -1L) {
                    this.eventFragment.startTime.set(this.eventFragment.savedStartMillis);
                }
                if (this.eventFragment.savedEndMillis != -1L) {
                    this.eventFragment.endTime.set(this.eventFragment.savedEndMillis);
                }
                this.eventFragment.updateRecurrenceText();
                this.eventFragment.setTimeZone(this.eventFragment.originalTimeZone);
                break;

            case 52:
                this.eventFragment.savedStartMillis = -1L;
                this.eventFragment.savedEndMillis = -1L;
                break;
        }
    }
}
