/*
 * Builds rows of tappable bubbles, one per writable calendar, and tracks which one is highlighted.
 * The constructor loads calendars into events; layoutRows sorts them by measured label width and
 * packs them into horizontal rows no wider than maxWidth, opening each row with the narrowest and
 * widest items left. fillRow inflates the bubbles, giving wide ones whatever width the small ones
 * leave and ellipsizing their labels. Every bubble view is kept in views so selectCalendar can
 * move the highlight later.
 */
package com.android.calendar.widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.calendar.account.CalendarInfo;
import com.android.calendar.dateparse.CalendarColors;
import com.draberen.calendar.R;

import java.util.ArrayList;
import java.util.Iterator;

public class BubbleListBuilder {

    /**
     * CalendarInfo entries from loadEvents, sorted in place by label width during layout.
     */
    ArrayList events = new ArrayList();
    OnCalendarChosenListener listener;
    /**
     * Label of the highlighted bubble, or null; its background is reset when selectCalendar moves
     * the highlight.
     */
    protected TextView selectedName;
    protected TextPaint paint;
    /**
     * Text width cap for bubbles narrower than half a row.
     */
    private float maxTextLength;
    /**
     * Pixels added to every measured label width and to each bubble's recorded width.
     */
    private int extraWidth;
    private int margin;
    /**
     * Row width budget; half of it separates small bubbles from wide ones.
     */
    private int maxWidth;
    private long selectedId = -1L;
    /**
     * Every bubble view from every row, scanned by selectCalendar.
     */
    ArrayList views = new ArrayList();

    private Context context;
    private LayoutInflater inflater;

    /**
     * Paint and dimensions are set before loadEvents and addRows because every width measurement
     * depends on them.
     */
    public BubbleListBuilder(Context context, OnCalendarChosenListener listener, ViewGroup groupview) {
        this.context = context;
        this.listener = listener;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        paint = new TextPaint();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);
        paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_month_lunar));

        maxTextLength = context.getResources().getDimensionPixelSize(R.dimen.calendar_bubble_text_max_length);
        extraWidth = context.getResources().getDimensionPixelSize(R.dimen.calendar_bubble_extra_width);
        margin = context.getResources().getDimensionPixelSize(R.dimen.calendar_bubble_layout_margin);
        maxWidth = context.getResources().getDimensionPixelSize(R.dimen.calendar_bubble_layout_max_width);

        loadEvents();
        addRows(groupview);
    }

    /**
     * Resets the previous highlight, then highlights each bubble whose tag_first CalendarInfo has
     * this id; an id with no bubble still becomes selectedId but leaves nothing highlighted.
     */
    public void selectCalendar(long calendarId) {
        selectedId = calendarId;
        if(selectedName != null){
            selectedName.setBackgroundResource(R.drawable.calendar_bubble);
        }
        for(Iterator iter = views.iterator();iter.hasNext();){
            View viewItem = (View) iter.next();
            CalendarInfo info = (CalendarInfo) viewItem.getTag(R.id.tag_first);
            if(selectedId != info.id)
                continue;
            selectedName = (TextView) viewItem.findViewById(R.id.calendar_name);
            selectedName.setBackgroundResource(R.drawable.account_selected_bg);
        }
    }

    private void loadEvents(){
        events.clear();
        int index = -1;
        Cursor cursor = CalendarInfo.queryWritableCalendars(context);
        // The cursor is closed in finally even if building a CalendarInfo throws.
        try{
            while (cursor.moveToNext()) {
                index++;
                CalendarInfo info = new CalendarInfo(context, cursor);
                events.add(info);
            }
        }finally {
            if(cursor != null)
                cursor.close();
        }
    }

    /**
     * Adds the rows in order; the group is made visible only when at least one row exists and is
     * never hidden here.
     */
    private void addRows(ViewGroup viewGroup){
        ArrayList rows = layoutRows();
        for(Iterator iterator = rows.iterator(); iterator.hasNext(); viewGroup.addView((View) iterator.next())) ;
        if(rows.size() > 0 )
            viewGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Inclusive, so a pair exactly maxWidth wide already closes its row.
     */
    private boolean isTooWide(int width){
        return width >= maxWidth;
    }

    /**
     * Greedy packing, narrowest first. With maxWidth 600 and widths 80, 100, 120, 500, the row
     * opens with 80 and 500 (580); 100 exceeds the 20 left, but 500 is over 300 so it counts as
     * 300, giving 380, and 100 fits the 220 left, so the row holds 80, 100, 500. Then 120 is alone
     * and gets its own row.
     */
    private ArrayList layoutRows(){
        ArrayList rowlist = new ArrayList();
        ArrayList allItemList = new ArrayList();
        ArrayList rowItemList = new ArrayList();
        events = sortByWidth(events);
        allItemList.addAll(events);
        int width = 0;
        while(allItemList.size() > 0 ){
            if(width == 0){
                //starting a new row
                if(allItemList.size() == 1) {
                    //remaining item only one
                    CalendarInfo info = (CalendarInfo) allItemList.get(0);
                    allItemList.remove(0);
                    rowItemList.add(info);
                    LinearLayout newLine = createRow();
                    rowlist.add(newLine);
                    fillRow(newLine, rowItemList);
                    rowItemList.clear();
                    break;
                }
                // The narrowest and the widest remaining items open the row, pairing wide labels
                // with narrow ones.
                CalendarInfo corner1 = (CalendarInfo) allItemList.get(0);
                allItemList.remove(0);
                CalendarInfo corner2 = (CalendarInfo)allItemList.get(allItemList.size() - 1);
                allItemList.remove(allItemList.size() - 1);
                width = measureEvent(corner1) + measureEvent(corner2);
                rowItemList.add(corner2);
                rowItemList.add(corner1);
                // If the pair alone fills the budget, the row closes with just these two,
                // narrowest first.
                if(isTooWide(width)){
                    rowItemList = sortByWidth(rowItemList);
                    LinearLayout newLine = createRow();
                    rowlist.add(newLine);
                    fillRow(newLine, rowItemList);
                    rowItemList.clear();
                    width = 0;
                }
            }else {
                // Otherwise the next narrowest item joins the row while it fits in the remaining
                // width.
                CalendarInfo info = (CalendarInfo) allItemList.get(0);
                int infoWidth = measureEvent(info);
                if (infoWidth > maxWidth - width) {
                    //next item width is long than remaining width
                    rowItemList = sortByWidth(rowItemList);
                    CalendarInfo lastItemInList = (CalendarInfo) rowItemList.get(rowItemList.size() - 1);
                    int lastItemWidth = measureEvent(lastItemInList);
                    // With a wide item in the row, items over half of maxWidth count as only half,
                    // since fillRow shrinks them, so the next item may still squeeze in.
                    if (lastItemWidth > maxWidth / 2) {
                        int oldWidth = 0;
                        CalendarInfo tempInfo;
                        int tempInfoWidth;
                        for(Iterator iterator = rowItemList.iterator(); iterator.hasNext();
                            oldWidth = tempInfoWidth > maxWidth / 2 ? oldWidth + maxWidth / 2 : oldWidth + tempInfoWidth) {
                            tempInfo = (CalendarInfo)iterator.next();
                            tempInfoWidth = measureEvent(tempInfo);
                        }

                        if(infoWidth <= maxWidth - oldWidth){
                            rowItemList.add(info);
                            rowItemList = sortByWidth(rowItemList);
                            allItemList.remove(0);
                            width = maxWidth;
                        }
                    }

                    // The row closes either way; an item that was not added stays first in
                    // allItemList for the next row.
                    LinearLayout line = createRow();
                    rowlist.add(line);
                    fillRow(line, rowItemList);
                    rowItemList.clear();
                    width = 0;
                } else {
                    rowItemList.add(info);
                    allItemList.remove(0);
                    width += infoWidth;
                }
            }
        }

        // Flushes the row still open when the list ran out.
        if(!rowItemList.isEmpty()){
            ArrayList sortedItems = sortByWidth(rowItemList);
            LinearLayout line = createRow();
            rowlist.add(line);
            fillRow(line, sortedItems);
            sortedItems.clear();
        }
        return rowlist;
    }

    /**
     * Items arrive narrowest first, so small ones are placed and summed before any wide one is
     * sized. With maxWidth 600, extraWidth 40 and widths 100, 150, 400, the first two are small
     * (offset 250) and the last gets (600 - 250) / 1 - 40 = 310 pixels of text; several wide items
     * split the remainder. The integer division happens before conversion to float.
     */
    private LinearLayout fillRow(LinearLayout line, ArrayList eventList){
        int offsetWidth = 0,smallItemCount = 0;
        for(int i = 0;i < eventList.size();i++) {
            View item;
            if (measureEvent((CalendarInfo) eventList.get(i)) < maxWidth / 2) {
                item = createSmallItemView((CalendarInfo) eventList.get(i));
                offsetWidth += measureEvent((CalendarInfo) eventList.get(i));
                smallItemCount++;
            } else {
                float itemTextMaxWidth = (maxWidth - offsetWidth) / (eventList.size() - smallItemCount) - extraWidth;
                item = createItemView((CalendarInfo) eventList.get(i), itemTextMaxWidth);
            }
            line.addView(item);
            views.add(item);
        }
        return line;
    }

    /**
     * Ascending, stable bubble sort that changes the given list and returns that same list,
     * remeasuring on every comparison.
     */
    private ArrayList sortByWidth(ArrayList eventList){
        for(int i = 0; i < eventList.size() - 1; i++){
            for(int j = 0; j < eventList.size() - i - 1; j++){
                CalendarInfo oldCalendarInfo = (CalendarInfo) eventList.get(j);
                CalendarInfo newCalendarinfo = (CalendarInfo) eventList.get(j + 1);
                if(measureEvent(oldCalendarInfo) > measureEvent(newCalendarinfo)){
                    eventList.set(j, newCalendarinfo);
                    eventList.set(j + 1 ,oldCalendarInfo);
                }
            }
        }
        return eventList;
    }

    private LinearLayout createRow(){
        LinearLayout line = new LinearLayout(context);
        android.widget.LinearLayout.LayoutParams para = new android.widget.LinearLayout.LayoutParams(-1, -2);
        line.setOrientation(LinearLayout.HORIZONTAL);
        para.setMargins(margin, 0, margin, 0);
        line.setLayoutParams(para);
        // With splitting off, a multi-touch gesture is not spread across several bubbles in the
        // row.
        line.setMotionEventSplittingEnabled(false);
        return line;
    }

    /**
     * Null gives an empty string. Long text is first cut to twice as many characters as widths of
     * "i" fit in maxWidth, bounding the work TextUtils.ellipsize does; with maxWidth 300 and an
     * "i" 5 pixels wide, 120 characters are kept.
     */
    private String ellipsize(String text, float maxWidth){
        String newString = "";
        if(text == null)
            newString = "";
        else{
            float avgWidth = paint.measureText("i");
            float maxLength = maxWidth / avgWidth * 2.0F;
            if(text.length() > maxLength) {
                CharSequence keepstr = text.subSequence(0,(int)maxLength);
                newString = TextUtils.ellipsize(keepstr,paint,maxWidth,TextUtils.TruncateAt.END).toString();
            }else{
                newString = TextUtils.ellipsize(text,paint,maxWidth,TextUtils.TruncateAt.END).toString();
            }
        }
        return newString;
    }

    /**
     * Label width under paint plus extraWidth, truncated to int; drives sorting, packing and
     * sizing.
     */
    private int measureEvent(CalendarInfo calendarInfo){
        String calendarName = calendarInfo.getLabel(context);
        return (int)(paint.measureText(calendarName) + extraWidth);
    }

    /**
     * Tags hold the CalendarInfo, the shown width as an Integer and whether the label came out
     * shorter. A bubble for selectedId becomes selectedName here, but its background is changed
     * only by selectCalendar.
     */
    private View createItemView(CalendarInfo calendarInfo, float maxTextWidth){
        boolean isEllipsize = false;
        RelativeLayout itemLayout = (RelativeLayout)inflater.inflate(R.layout.calendar_bubble_item, null, false);
        TextView nameView = (TextView)itemLayout.findViewById(R.id.calendar_name);
        ImageView colorView = (ImageView)itemLayout.findViewById(R.id.calendar_color);
        if(calendarInfo.id == selectedId)
            selectedName = nameView;
        String calendarName = calendarInfo.getLabel(context);
        String ellipsizeName = ellipsize(calendarName, maxTextWidth);
        isEllipsize = calendarName.length() > ellipsizeName.length();
        nameView.setText(ellipsizeName);
        colorView.setImageResource(CalendarColors.getColorIcon(calendarInfo.color));
        itemLayout.setTag(R.id.tag_first, calendarInfo);
        int width = (int)(paint.measureText(ellipsizeName) + extraWidth);
        itemLayout.setTag(R.id.tag_second, Integer.valueOf(width));
        itemLayout.setTag(R.id.tag_third, Boolean.valueOf(isEllipsize));
        itemLayout.setOnClickListener(new PickerItemClickListener(this, itemLayout, calendarInfo));
        return itemLayout;
    }

    /**
     * Small bubbles cap their text at maxTextLength rather than a share of the row.
     */
    private View createSmallItemView(CalendarInfo calendarInfo){
        return createItemView(calendarInfo, maxTextLength);
    }
}
