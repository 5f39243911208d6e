package com.draberen.common.sync;

/**
 * Holds the default avatar drawable id, read at class load.
 */
public final class DrawableRes {
    public static final int drawableId;


    static {
        drawableId = R.drawable.default_avatar;
    }
}
