/*
 * Forwards the end of a row-removal animation to the DefaultFormatter held by the
 * AgendaActionListener that started it.
 */
package com.android.calendar.dateparse;

import com.android.calendar.agenda.AgendaCallback;

class AgendaDoneCallback implements AgendaCallback {
    final AgendaActionListener parent;

    AgendaDoneCallback(AgendaActionListener parent) {
        this.parent = parent;
    }

    @Override
    public void onComplete() {
        DefaultFormatter callback = parent.callback;
        callback.onDone();
    }
}
