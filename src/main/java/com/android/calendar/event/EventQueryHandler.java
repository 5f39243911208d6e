package com.android.calendar.event;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import com.android.calendar.dateparse.EventDataLoader;

/**
 * The edit screen's queries. Token 1, the event: when it is there, the event is loaded with its
 * reminders, attendees and calendar (EventDataLoader, which reads them all, so the bits 2, 4 and 8
 * clear with it) as the instance begin..end being edited and as stored (the original model);
 * tokens 2, 4 and 8 clear their own bit. Token 16, the check that the event still exists: when it
 * is gone, the screen closes.
 */
class EventQueryHandler extends AsyncQueryHandler {
    private final EditEventFragment fragment;

    EventQueryHandler(EditEventFragment fragment, ContentResolver resolver) {
        super(resolver);
        this.fragment = fragment;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        boolean exists = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        if (token == 16) {
            if (!exists) {
                fragment.onDeleteRunnable.run();
            }
        } else if (token == 1) {
            if (!exists) {
                fragment.getActivity().finish();
                return;
            }
            final EventDataLoader loader = new EventDataLoader(fragment.mContext);
            loader.load(fragment.mModel.id, fragment.mBegin, fragment.mEnd, new Runnable() {
                @Override
                public void run() {
                    fragment.mModel = loader.getModel();
                    fragment.mOriginalModel = loader.getOriginalModel();
                    fragment.setModelIfDone(1 | 2 | 4 | 8);
                }
            });
        } else {
            fragment.setModelIfDone(token);
        }
    }
}
