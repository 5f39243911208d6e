package com.draberen.common.sync;

/**
 * Holds the theme of the account dialogs (AccountActivity, ResetPasswordDialogActivity), read
 * at class load.
 */
public final class DrawableRes {
    public static final int drawableId;


    static {
        drawableId = R.style.AccountTheme;
    }
}
