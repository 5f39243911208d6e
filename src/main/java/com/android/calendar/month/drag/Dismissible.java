/*
 * Declares a single callback for closing something that can be dismissed.
 */
package com.android.calendar.month.drag;

interface Dismissible {

    public void dismiss();

}
