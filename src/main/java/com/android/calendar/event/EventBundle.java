package com.android.calendar.event;

import java.io.Serializable;

/** The event an edit screen shows, kept over its recreation: id (-1 for a new one) and times. */
class EventBundle implements Serializable {
    long id = -1;
    long start = -1;
    long end = -1;
}
