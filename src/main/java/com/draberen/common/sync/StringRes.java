package com.draberen.common.sync;

/**
 * Holds the text size of the country picker's letter bar, read once at class load.
 */
public final class StringRes {
    public static final int stringId;


    static {
        stringId = R.integer.letter_text_size;
    }
}
