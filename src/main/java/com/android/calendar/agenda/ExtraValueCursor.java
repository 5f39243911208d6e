/*
 * Wraps a cursor and lets callers override single cells. putExtra stores a value for a column at
 * the current position, and each typed getter returns that value, converted to the requested type,
 * in place of the wrapped one. Cells with no stored value read through to the wrapped cursor. The
 * key is built from getPosition, so a subclass that redefines position also redefines which cell
 * an override belongs to. Observers are registered both with the wrapped cursor and with a local
 * observable.
 */
package com.android.calendar.agenda;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.SparseArray;

public class ExtraValueCursor extends CursorWrapper {
    /**
     * A key with no entry, or one holding a stored null, reads as no override.
     */
    private SparseArray extras = new SparseArray();
    private DataSetObservable observable = new DataSetObservable();

    public ExtraValueCursor(Cursor cursor) {
        super(cursor);
    }

    private int extraKey(int column) {
        // Gives one key per cell: with 5 columns, row 2 column 3 gives 3 + 2 * 5 = 13.
        return column + getPosition() * getColumnCount();
    }

    public double getDouble(int columnIndex) {
        Object extra = this.extras.get(extraKey(columnIndex));
        if (extra == null)
            return super.getDouble(columnIndex);
        if ((extra instanceof Number))
            return ((Number) extra).doubleValue();
        // A non-numeric override is parsed from its text, so a value such as "abc" makes this
        // throw NumberFormatException.
        return Double.parseDouble(extra.toString());
    }

    public float getFloat(int columnIndex) {
        Object extra = this.extras.get(extraKey(columnIndex));
        if (extra == null)
            return super.getFloat(columnIndex);
        if ((extra instanceof Number))
            return ((Number) extra).floatValue();
        return Float.parseFloat(extra.toString());
    }

    public int getInt(int columnIndex) {
        Object extra = this.extras.get(extraKey(columnIndex));
        if (extra == null)
            return super.getInt(columnIndex);
        // A Long override is narrowed by intValue, so values past the int range wrap around.
        if ((extra instanceof Number))
            return ((Number) extra).intValue();
        return Integer.parseInt(extra.toString());
    }

    public long getLong(int columnIndex) {
        Object extra = this.extras.get(extraKey(columnIndex));
        if (extra == null)
            return super.getLong(columnIndex);
        if ((extra instanceof Number))
            return ((Number) extra).longValue();
        return Long.parseLong(extra.toString());
    }

    public short getShort(int columnIndex) {
        Object extra = this.extras.get(extraKey(columnIndex));
        if (extra == null)
            return super.getShort(columnIndex);
        if ((extra instanceof Number))
            return ((Number) extra).shortValue();
        return Short.parseShort(extra.toString());
    }

    public String getString(int columnIndex) {
        Object extra = this.extras.get(extraKey(columnIndex));
        if (extra == null)
            return super.getString(columnIndex);
        // Any override type is accepted here, so an Integer 5 reads as "5".
        return extra.toString();
    }

    public byte[] getBlob(int columnIndex) {
        Object extra = this.extras.get(extraKey(columnIndex));
        if (extra == null)
            return super.getBlob(columnIndex);
        // Only a byte[] override replaces the blob; an override of any other type is ignored here.
        if ((extra instanceof byte[]))
            return (byte[]) extra;
        return super.getBlob(columnIndex);
    }

    public void putExtra(int columnIndex, Object value) {
        this.extras.put(extraKey(columnIndex), value);
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        this.observable.registerObserver(observer);
        super.registerDataSetObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        this.observable.unregisterObserver(observer);
        super.unregisterDataSetObserver(observer);
    }
}
