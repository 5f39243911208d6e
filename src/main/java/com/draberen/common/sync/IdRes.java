package com.draberen.common.sync;

/**
 * Holds the top layout and setting list view ids.
 */
public final class IdRes {
    public static final int firstId;
    public static final int secondId;


    static {
        firstId = R.id.top_layout;
        secondId = R.id.setting_list;
    }
}
