/*
 * Lists the repeat choices with the activity's selected row, and gives the last row a summary of
 * the activity's customRepeat. That field is read on every bind, so after it changes the list must
 * be redrawn, which setSelectedPosition does through notifyDataSetChanged.
 */
package com.android.calendar.recurrence;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.calendar.setting.SubSettingAdapter;
import com.draberen.calendar.R;

import java.util.List;

/**
 * The repeat screen's rows: the presets, then "Custom", which shows the custom repeat once one is
 * set ("Custom: Every 2 weeks").
 */
public class RepeatItemAdapter extends SubSettingAdapter {
    /**
     * Indexed by getFrequencyIndex, so that index runs 0 days, 1 weeks, 2 months, 3 years. Unlike
     * RecurrenceConverter's table, there is no every-weekday slot.
     */
    private static final int[] EVERY_N = {R.plurals.repeat_every_n_days, R.plurals.repeat_every_n_weeks,
            R.plurals.repeat_every_n_months, R.plurals.repeat_every_n_years};
    private final RepeatActivity activity;

    public RepeatItemAdapter(Context context, RepeatActivity activity, List items, int selectPos) {
        super(context, items, selectPos);
        this.activity = activity;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    protected void bindValueView(Object item, View itemView) {
        CustomRepeat custom = activity.customRepeat;
        // indexOf gives the first equal item's position, so the last row is matched only when no
        // earlier row has an equal label.
        if (custom != null && items.indexOf(item) == items.size() - 1) {
            // The interval picks the plural form and fills it in. Weeks with interval 2 gives
            // "Every 2 weeks".
            String every = context.getResources().getQuantityString(EVERY_N[custom.getFrequencyIndex()],
                    custom.getInterval(), custom.getInterval());
            ((TextView) itemView.findViewById(R.id.value_view)).setText(
                    context.getString(R.string.repeat_custom_summary, item, every));
        } else {
            super.bindValueView(item, itemView);
        }
    }
}
