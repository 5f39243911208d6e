/*
 * Cursor wrapper whose long, double, short and int getters return 0 instead of throwing
 * NumberFormatException when a stored text value cannot be read as a number. Other exceptions
 * still propagate, and a 0 result cannot be told apart from a stored 0.
 */
package com.android.calendar.dateparse;

import android.database.Cursor;
import android.database.CursorWrapper;

public class SafeCursor extends CursorWrapper {
    public SafeCursor(Cursor cursor) {
        super(cursor);
    }

    @Override
    public long getLong(int columnIndex) {
        long l = 0;
        try {
            l = super.getLong(columnIndex);
        } catch (NumberFormatException e) {
        }
        return l;

    }

    @Override
    public double getDouble(int columnIndex) {
        double d = 0;
        try {
            d = super.getDouble(columnIndex);
        } catch (NumberFormatException e) {
        }
        return d;
    }

    @Override
    public short getShort(int columnIndex) {
        short s = 0;
        try {
            s = super.getShort(columnIndex);
        } catch (NumberFormatException e) {
        }
        return s;
    }

    @Override
    public int getInt(int columnIndex) {
        int i = 0;
        try {
            i = super.getInt(columnIndex);
        } catch (NumberFormatException e) {
        }

        return i;
    }
}
