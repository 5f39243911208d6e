package com.draberen.common.sync;

/**
 * Holds the settings header layout id, read once at class load.
 */
public final class LayoutRes {
    public static final int layoutId;


    static {
        layoutId = R.layout.smartisan_setting_header;
    }
}
