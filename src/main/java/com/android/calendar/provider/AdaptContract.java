package com.android.calendar.provider;

import android.net.Uri;

import java.util.Arrays;
import java.util.List;

/**
 * 输出常量值和状态
 */
public class AdaptContract {

    public static final Uri authorityUri = Uri.parse("content://com.draberen.calendar.adapt");

    //隐藏状态列
    // The columns EventCursor decodes from the title; the calendar provider has none of them.
    static final List hiddenColumns = Arrays.asList("status", "icon_res", "star_status", "attendee_title_prefix");

    public static int invertStatus(int status){
        return status == 0 ? 1 : 0;
    }

    public static int invertBit(int bit){
        return bit == 0 ? 1 : 0;
    }


}
