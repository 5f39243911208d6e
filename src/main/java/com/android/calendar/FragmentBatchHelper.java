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
}
