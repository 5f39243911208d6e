/*
 * Orders HashMap objects by the value each holds under one chosen key, so lists of maps can be
 * sorted by a single field.
 */
package com.android.calendar.setting;

import java.util.Comparator;
import java.util.HashMap;

class MapKeyComparator implements Comparator {
    private final String key;

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByKey((HashMap<String,Object>) lhs,(HashMap<String,Object>) rhs);
    }

    public MapKeyComparator(String key){
        this.key = key;
    }
    /**
     * Values that are null or not Comparable sort after comparable ones and tie with each other: a
     * null lhs against an rhs of "A" gives 1, and two nulls give 0.
     */
    public int compareByKey(HashMap<String, Object> lhs, HashMap<String,Object> rhs) {
        Object lKeyValue = lhs.get(key);
        Object rKeyValue = rhs.get(key);

        if(!isComparable(lKeyValue)) {
            return isComparable(rKeyValue) ? 1 : 0;
        } else if(!isComparable(rKeyValue)) {
            return -1;
        }else{
            // Both values are comparable here, so this defers to compareTo, which can throw if the
            // two values are of incompatible types.
            return ((Comparable) lKeyValue).compareTo(rKeyValue);
        }
    }
    private boolean isComparable(Object object){
        return object != null && object instanceof Comparable;
    }
}
