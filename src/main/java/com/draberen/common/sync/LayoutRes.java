package com.draberen.common.sync;

/**
 * Holds the "name,code" lines of the country picker, read once at class load.
 */
public final class LayoutRes {
    public static final int layoutId;


    static {
        layoutId = R.array.countries;
    }
}
