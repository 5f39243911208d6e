/*
 * Clears the owning EventCursor's parsed-title cache whenever the wrapped data reports a change,
 * so rows are parsed again.
 */
package com.android.calendar.provider;

import android.database.DataSetObserver;

class EventCursorObserver extends DataSetObserver {

    final EventCursor owner;

    EventCursorObserver(EventCursor owner){
        super();
        this.owner = owner;
    }

    @Override
    public void onChanged(){
        super.onChanged();

        //数据发生变化时 将缓存清空
        owner.cache = null;
    }

}
