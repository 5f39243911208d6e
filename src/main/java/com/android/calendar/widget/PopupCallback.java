/*
 * Callbacks for a popup closing and for its integer height or offset changing.
 */
package com.android.calendar.widget;

public interface PopupCallback {
    void onClose();

    void onHeightChanged(int i);

    void onOffsetChanged(int i);
}
