/*
 * Wraps a calendar cursor so that, when it has a title column, four extra integer columns follow
 * the real ones: status, icon_res, star_status and attendee_title_prefix. Their values, and the
 * title itself, come from parsing each row's title with TitlePrefixParser on first access. Parsed
 * rows are cached per position until EventCursorObserver clears the cache on a data-set change.
 * Every typed getter routes the extra columns through getInt.
 */
package com.android.calendar.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.provider.CalendarContract;

/**
 * Event cursor implements
 */
//自己实现的一个Cursor
public class EventCursor extends CursorWrapper {

    /**
     * Positions of the extra columns, or -1 for all four when the wrapped cursor has no title.
     */
    final private int statusIndex;
    final private int iconIndex;
    final private int starIndex;
    final private int attendeePrefixIndex;
    final private int titleIndex;
    Context appContext;

    //数据缓存
    EventInfo[] cache;

    private EventCursorObserver observer;

    /**
     * Creates a cursor wrapper.
     *
     * @param cursor The underlying cursor to wrap.
     */
    public EventCursor(Context context, Cursor cursor) {
        super(cursor);

        appContext = context.getApplicationContext();

        //获取事件的标题下标
        titleIndex = cursor.getColumnIndex(CalendarContract.Events.TITLE);

        // The extra columns are numbered right after the wrapped ones: with 5 real columns they
        // sit at 5, 6, 7 and 8, and getColumnCount reports 9.
        if(titleIndex != -1){
            statusIndex = cursor.getColumnCount();
            iconIndex = cursor.getColumnCount() + 1;
            starIndex = cursor.getColumnCount() + 2;
            attendeePrefixIndex = cursor.getColumnCount() + 3;
        }
        else{
            statusIndex = iconIndex = starIndex = attendeePrefixIndex = -1;
        }

        // The observer drops the cache when the wrapped data changes, since the row count and
        // titles may differ afterwards.
        observer = new EventCursorObserver(this);
        registerDataSetObserver(observer);
    }

    //解析标题
    private EventInfo loadEntry(int position) {
        // The cache is sized from getCount on first use, and each slot is filled the first time
        // its row is read. Without a title column nothing is parsed and the slot stays null, which
        // getInt avoids by checking the indexes first.
        if(cache == null){
            cache = new EventInfo[getCount()];
        }

        if(cache[position] == null && titleIndex != -1){
            //获取标题的值
            String title = super.getString(titleIndex);
            //将自定义标题变为自然语言标题
            EventInfo entry = TitlePrefixParser.parseTitle(appContext, title);
            cache[position] = entry;
        }
        return cache[position];
    }

    @Override
    public int getColumnCount() {
        // The four indexes are set or cleared together, so the count grows by 4 or by 0.
        return super.getColumnCount() + (statusIndex != -1 ? 1 : 0) + (starIndex != -1 ? 1 : 0) +
                (iconIndex != -1 ? 1 : 0) + (attendeePrefixIndex != -1 ? 1 : 0);
    }

    @Override
    public String getColumnName(int columnIndex) {
        return (statusIndex == columnIndex) ? "status"
                : ((iconIndex == columnIndex) ? "icon_res" : (starIndex == columnIndex) ? "star_status" :
                (attendeePrefixIndex == columnIndex) ? "attendee_title_prefix" : super.getColumnName(columnIndex));
    }

    @Override
    public String[] getColumnNames() {
        // Built through getColumnName so the extra names appear at the end, which the wrapped
        // cursor's own getColumnNames would omit.
        String[] names = new String[getColumnCount()];
        for(int i = 0; i < names.length; i++){
            names[i] = getColumnName(i);
        }
        return names;
    }

    @Override
    public int getColumnIndex(String columnName) {
        // The extra names map to their positions, which are -1 without a title column;
        // getColumnIndexOrThrow then defers to the wrapped cursor, which throws.
        return "status".equals(columnName) ? statusIndex
                :
                "icon_res".equals(columnName) ? iconIndex :
                        "star_status".equals(columnName) ? starIndex :
                                "attendee_title_prefix".equals(columnName) ? attendeePrefixIndex : super.getColumnIndex(columnName);
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) {
        int index = getColumnIndex(columnName);
        if (index < 0) {
            return super.getColumnIndexOrThrow(columnName);
        } else {
            return index;
        }
    }

    @Override
    public double getDouble(int columnIndex){
        // Numeric getters for the extra columns all reduce to getInt, which reads the parsed
        // entry.
        if(columnIndex == statusIndex){
            return getInt(statusIndex);
        }
        else if(columnIndex == iconIndex){
            return getInt(iconIndex);
        }
        else if(columnIndex == starIndex){
            return getInt(starIndex);
        }
        else if(columnIndex == attendeePrefixIndex){
            return getInt(attendeePrefixIndex);
        }
        else {
            return super.getDouble(columnIndex);
        }
    }

    @Override
    public float getFloat(int columnIndex){
        if(columnIndex == statusIndex){
            return getInt(statusIndex);
        }
        else if(columnIndex == iconIndex){
            return getInt(iconIndex);
        }
        else if(columnIndex == starIndex){
            return getInt(starIndex);
        }
        else if(columnIndex == attendeePrefixIndex){
            return getInt(attendeePrefixIndex);
        }
        else {
            return super.getFloat(columnIndex);
        }
    }

    @Override
    public int getInt(int columnIndex) {
        // status maps to the parsed type, icon_res to the label id, and star_status to the count,
        // which is 1 when a star prefix was found. attendee_title_prefix maps to the priority, the
        // TitlePrefixTable code of a leading Canceled/Updated prefix. Other columns go to the
        // wrapped cursor.
        return ((columnIndex == statusIndex) && (titleIndex != -1) && (statusIndex != -1)) ? loadEntry(getPosition()).getType() :
                ((columnIndex == iconIndex) && (titleIndex != -1) && (iconIndex != -1)) ? loadEntry(getPosition()).getLabelId() :
                        ((columnIndex == starIndex) && (starIndex != -1)) ? loadEntry(getPosition()).getCount() :
                                ((columnIndex == attendeePrefixIndex) && (attendeePrefixIndex != -1)) ? loadEntry(getPosition()).getPriority() :
                                        super.getInt(columnIndex);
    }

    @Override
    public long getLong(int columnIndex){
        if(columnIndex == statusIndex){
            return getInt(columnIndex);
        }
        else if(columnIndex == iconIndex){
            return getInt(columnIndex);
        }
        else if(columnIndex == starIndex){
            return getInt(starIndex);
        }
        else if(columnIndex == attendeePrefixIndex){
            return getInt(attendeePrefixIndex);
        }
        else {
            return super.getLong(columnIndex);
        }
    }

    @Override
    public short getShort(int columnIndex) {
        if(columnIndex == statusIndex){
            return (short)getInt(columnIndex);
        }
        else if(columnIndex == iconIndex){
            return (short)getInt(columnIndex);
        }
        else if(columnIndex == starIndex){
            return (short)getInt(starIndex);
        }
        else if(columnIndex == attendeePrefixIndex){
            return (short)getInt(attendeePrefixIndex);
        }
        else {
            return super.getShort(columnIndex);
        }
    }

    @Override
    public String getString(int columnIndex){
        if(columnIndex == statusIndex || columnIndex == iconIndex || columnIndex == starIndex || columnIndex == attendeePrefixIndex){
            // Extra columns come back as the decimal text of their int value.
            return String.valueOf(getInt(columnIndex));
        }
        else if(columnIndex == titleIndex){
            // The title is the parsed name: bracketed prefixes removed, any leading
            // Canceled/Updated-style prefix kept.
            return loadEntry(getPosition()).getName();
        }
        else {
            return super.getString(columnIndex);
        }
    }

    @Override
    public int getType(int columnIndex) {
        // The decoded columns are numbers; the wrapped cursor has no such columns.
        if(columnIndex == statusIndex || columnIndex == iconIndex || columnIndex == starIndex || columnIndex == attendeePrefixIndex){
            return FIELD_TYPE_INTEGER;
        }
        return super.getType(columnIndex);
    }

    @Override
    public boolean isNull(int columnIndex) {
        // Parsed values are always present, so the extra columns never report null.
        if(columnIndex == statusIndex){
            return false;
        }
        else {
            if(columnIndex == iconIndex){
                return false;
            }
            else {
                if(columnIndex == starIndex){
                    return false;
                }
                else {
                    if(columnIndex == attendeePrefixIndex){
                        return false;
                    }
                    else {
                        return  super.isNull(columnIndex);
                    }
                }
            }
        }
    }
}
