package com.android.calendar;

import android.content.Context;

import com.android.calendar.event.BatchCompleteListener;
import com.android.calendar.event.BatchOperationHelper;

/**
 * A BatchOperationHelper that also keeps a reference to the fragment.
 */
class FragmentBatchHelper extends BatchOperationHelper {
    final EventInfoFragment fragment;
    FragmentBatchHelper(EventInfoFragment eventInfoFragment, Context context,
            BatchCompleteListener batchCompleteListener) {
        super(context, batchCompleteListener);
        fragment = eventInfoFragment;
    }

    /**
     * A save that names no original (SaveEventTask) is made against the event as the fragment
     * loaded it, so a series' change reaches the events the user chose.
     */
    @Override
    public boolean saveEvent(CalendarEventModel model, CalendarEventModel original, int modifyWhich) {
        return super.saveEvent(model, original != null ? original : fragment.mDataLoader.getOriginalModel(),
                modifyWhich);
    }
}
