/*
 * Variant of CalendarInfoAdapter used by SwapCalendarPickerPopup. Rows come from a different
 * layout, clicks go through SwapCalendarInfoClickListener, header rows collapse the color swatch,
 * and getOffsetForPosition caps the list height at the given limit instead of cutting at a row's
 * middle. Binding otherwise follows the base adapter, including the position tag and the forced
 * row height.
 */
package com.android.calendar.widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.calendar.account.CalendarInfo;
import com.android.calendar.account.CalendarNameFormatter;
import com.android.calendar.dateparse.CalendarColors;
import com.draberen.calendar.R;

import java.util.List;

public class SwapCalendarInfoAdapter extends CalendarInfoAdapter {
    public SwapCalendarInfoAdapter(Context c, List i, int position) {
        super(c, i, position);
    }

    @Override
    public View newItemView(ViewGroup parent) {
        return LayoutInflater.from(this.context).inflate(R.layout.calendar_info_swap_item, parent, false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int height;
        View v;
        Pair<String, CalendarInfo> p = (Pair) this.items.get(position);
        if (convertView == null) {
            convertView = newItemView(parent);
            // Attached only on inflation; the listener reads the position from the tag that is set
            // below on every bind.
            convertView.setOnClickListener(new SwapCalendarInfoClickListener(this));
        }
        v = convertView;
        ImageView color = (ImageView) v.findViewById(R.id.color);
        TextView name = (TextView) v.findViewById(R.id.calendar);
        ImageView select = (ImageView) v.findViewById(R.id.select);
        height = this.context.getResources().getDimensionPixelOffset(R.dimen.calendar_info_group_height);
        TextPaint paint = name.getPaint();
        // Every property the header branch changes is reset here, because a recycled row may last
        // have shown a header.
        if (p.second != null) {
            color.setVisibility(View.VISIBLE);
            height = this.context.getResources().getDimensionPixelOffset(R.dimen.calendar_info_height);
            CalendarInfo info = p.second;
            color.setBackgroundResource(CalendarColors.getColorDrawableResource(info.color));
            name.setText(CalendarNameFormatter.getCalendarDisplayName(this.context, info.accountType, info.accountName, info.rawDisplayName));
            name.setTextSize(0, this.context.getResources().getDimensionPixelOffset(R.dimen.calendar_info_calendar_name_size));
            setItemEnabled(v, true);
            paint.setFakeBoldText(false);
            name.setAlpha(1.0f);
        } else {
            // Unlike the base adapter the header title takes the swatch's space.
            color.setVisibility(View.GONE);
            height = this.context.getResources().getDimensionPixelOffset(R.dimen.calendar_info_group_height);
            name.setText(p.first);
            name.setTextSize(0, this.context.getResources().getDimensionPixelOffset(R.dimen.calendar_info_group_name_size));
            paint.setFakeBoldText(true);
            setItemEnabled(v, false);
            select.setVisibility(View.INVISIBLE);
            name.setAlpha(0.3f);
        }
        // 0 and 4 are View.VISIBLE and View.INVISIBLE; a selected index that points at a header
        // would show the mark despite the branch above.
        select.setVisibility(this.selectedPosition == position ? 0 : 4);
        v.setTag(Integer.valueOf(position));
        // Forcing the height keeps rows at the fixed sizes that getOffsetForPosition assumes.
        v.getLayoutParams().height = height;
        return v;
    }

    // Total height of all rows, or currentY once the rows grow past it.
    @Override
    public int getOffsetForPosition(int currentY) {
        // A null or empty list gives 0, not currentY.
        if (this.items == null || this.items.isEmpty()) {
            return 0;
        }
        // Example with padding 10, calendar rows 60, header rows 40, divider 2 and entries header,
        // calendar, calendar. With currentY 100, runningY passes it at 114 after the second row,
        // and 100 is returned. With currentY 200, it is never passed, so the full 176 is returned,
        // trailing divider included.
        int runningY = this.itemPaddingVertical;
        int height = this.context.getResources().getDimensionPixelOffset(R.dimen.calendar_info_height);
        int groupHeight = this.context.getResources().getDimensionPixelOffset(R.dimen.calendar_info_group_height);
        for (Pair p : (List<Pair>) this.items) {
            runningY += (p.second != null ? height : groupHeight) + this.dividerHeight;
            if (runningY > currentY) {
                return currentY;
            }
        }
        return runningY;
    }
}
