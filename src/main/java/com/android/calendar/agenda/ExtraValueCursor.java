package com.android.calendar.agenda;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.SparseArray;

/**
 * Lets single cells be overridden per row without touching the wrapped cursor. Any cell without an
 * override reads through to the wrapped cursor.
 */
public class ExtraValueCursor extends CursorWrapper {
    private SparseArray extras = new SparseArray();
    private DataSetObservable observable = new DataSetObservable();

    public ExtraValueCursor(Cursor paramCursor) {
        super(paramCursor);
    }

    /**
     * Packs row and column into one key. Example: 5 columns, row 3, column 2 gives 2 + 3*5 = 17.
     * Keys stay unique only while the column is below getColumnCount(). The row comes from
     * getPosition(), so a subclass that overrides it changes which row an extra belongs to.
     */
    private int extraKey(int paramInt) {
        return paramInt + getPosition() * getColumnCount();
    }

    public double getDouble(int paramInt) {
        Object localObject = this.extras.get(extraKey(paramInt));
        if (localObject == null)
            return super.getDouble(paramInt);
        if ((localObject instanceof Number))
            return ((Number) localObject).doubleValue();
        // A non-Number override is parsed from its text; text that doesn't parse throws
        // NumberFormatException.
        return Double.parseDouble(localObject.toString());
    }

    public float getFloat(int paramInt) {
        Object localObject = this.extras.get(extraKey(paramInt));
        if (localObject == null)
            return super.getFloat(paramInt);
        if ((localObject instanceof Number))
            return ((Number) localObject).floatValue();
        return Float.parseFloat(localObject.toString());
    }

    public int getInt(int paramInt) {
        Object localObject = this.extras.get(extraKey(paramInt));
        if (localObject == null)
            return super.getInt(paramInt);
        if ((localObject instanceof Number))
            return ((Number) localObject).intValue();
        return Integer.parseInt(localObject.toString());
    }

    public long getLong(int paramInt) {
        Object localObject = this.extras.get(extraKey(paramInt));
        if (localObject == null)
            return super.getLong(paramInt);
        if ((localObject instanceof Number))
            return ((Number) localObject).longValue();
        return Long.parseLong(localObject.toString());
    }

    public short getShort(int paramInt) {
        Object localObject = this.extras.get(extraKey(paramInt));
        if (localObject == null)
            return super.getShort(paramInt);
        if ((localObject instanceof Number))
            return ((Number) localObject).shortValue();
        return Short.parseShort(localObject.toString());
    }

    public String getString(int paramInt) {
        Object localObject = this.extras.get(extraKey(paramInt));
        if (localObject == null)
            return super.getString(paramInt);
        return localObject.toString();
    }

    public byte[] getBlob(int paramInt) {
        Object localObject = this.extras.get(extraKey(paramInt));
        if (localObject == null)
            return super.getBlob(paramInt);
        // An override that is not a byte[] is ignored, and the wrapped blob is returned.
        if ((localObject instanceof byte[]))
            return (byte[]) (byte[]) localObject;
        return super.getBlob(paramInt);
    }

    /**
     * Applies to the row at the current position, so move there first. Putting null makes reads
     * fall back to the wrapped cursor.
     */
    public void putExtra(int paramInt, Object paramObject) {
        this.extras.put(extraKey(paramInt), paramObject);
    }

    public void registerDataSetObserver(DataSetObserver paramDataSetObserver) {
        this.observable.registerObserver(paramDataSetObserver);
        super.registerDataSetObserver(paramDataSetObserver);
    }

    public void unregisterDataSetObserver(DataSetObserver paramDataSetObserver) {
        this.observable.unregisterObserver(paramDataSetObserver);
        super.unregisterDataSetObserver(paramDataSetObserver);
    }
}
