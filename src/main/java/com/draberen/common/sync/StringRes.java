package com.draberen.common.sync;

/**
 * Holds the network-failure string id, read once at class load.
 */
public final class StringRes {
    public static final int stringId;


    static {
        stringId = R.string.smartisan_cloud_enabled_failed_open_network;
    }
}
