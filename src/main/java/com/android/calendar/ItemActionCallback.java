package com.android.calendar;

/**
 * Told when an action (its code and item) has been carried out on the row at position.
 */
public interface ItemActionCallback {
    void onItemAction(int action, int itemId, Object item, int position);
}
