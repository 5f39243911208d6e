package com.android.calendar.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draberen.calendar.R;

/**
 * A row of the time zone list: the zone's name, its GMT offset and the mark of the chosen zone.
 */
public class TimeZoneItemView extends LinearLayout {
    private final TextView nameView;
    private final TextView gmtView;
    private final View markView;

    public TimeZoneItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.timezone_item, this, true);
        nameView = (TextView) findViewById(R.id.value_view);
        gmtView = (TextView) findViewById(R.id.gmt_view);
        markView = findViewById(R.id.mark_view);
    }

    public TextView getNameView() {
        return nameView;
    }

    public TextView getGmtView() {
        return gmtView;
    }

    public void setChecked(boolean checked) {
        markView.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
    }
}
