package com.android.a;

/**
 * A date or duration value that can't be read (calendar-common's DateException, under the name
 * its callers use).
 */
public class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}
