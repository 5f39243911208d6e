/*
 * Builds adapter URIs on AdaptContract's authority that carry the real target URI and the query
 * options as query parameters, and reads those parameters back for BridgeProvider. The builders
 * always add target_uri and add status only for 0 or 1. They may also add status_last_modified,
 * then append each requested flag as "true". The getters turn missing parameters into null, -1 or
 * false.
 */
package com.android.calendar.provider;

import android.net.Uri;
import android.text.TextUtils;

public class QueryUris {

    //状态开启的参数值
    private static final String onValue = String.valueOf(1);
    //状态关闭的参数值
    private static final String offValue = String.valueOf(0);

    //生成一个查询数据的URI
    public static Uri buildQueryUri(Uri targetUri){
        // The one-argument form sets no status and turns all four flags on.
        return buildQueryUri(targetUri, null);
    }

    public static Uri buildQueryUri(Uri targetUri, Integer status){
        return buildQueryUri(targetUri, status, true, true);
    }

    public static Uri buildQueryUri(Uri targetUri, Integer status, boolean needSyncId, boolean needBirthday){
        return buildQueryUri(targetUri, status, needSyncId, needBirthday, true, true);
    }

    public static Uri buildQueryUri(Uri targetUri, Integer status, boolean needSyncId, boolean needBirthday, boolean needInvitee){
        // A single boolean drives both the invitee and organizer flags.
        return buildQueryUri(targetUri, status, needSyncId, needBirthday, needInvitee, needInvitee);
    }

    public static Uri buildQueryUri(Uri targetUri, Integer status, boolean needSyncId, boolean needBirthday, boolean needInvitee, boolean needOrganizer){
        // Parameter order does not matter, since each getter looks its parameter up by name.
        Uri.Builder builder = AdaptContract.authorityUri.buildUpon();
        appendTargetUri(builder, targetUri);
        //添加开或关的参数
        appendStatus(builder, status);

        if(needSyncId){
            appendSyncIdFlag(builder);
        }
        if(needBirthday){
            appendBirthdayFlag(builder);
        }
        if(needInvitee){
            appendInviteeFlag(builder);
        }
        if(needOrganizer){
            appendOrganizerFlag(builder);
        }

        return builder.build();
    }

    public static Uri buildQueryUri(Uri targetUri, Integer status, long last_modified, boolean withSyncId, boolean withBirthday){
        // Matches the forms above, but always adds status_last_modified, even when the value is
        // -1.
        return buildQueryUri(targetUri, status, last_modified, withSyncId, withBirthday, true, true);
    }

    public static Uri buildQueryUri(Uri targetUri, Integer status, long last_modified, boolean needSyncId, boolean needBirthday, boolean needInvitee, boolean needOrganizer){
        Uri.Builder builder = AdaptContract.authorityUri.buildUpon();
        appendTargetUri(builder, targetUri);
        appendStatus(builder, status);
        appendLastModified(builder, last_modified);

        if(needSyncId){
            appendSyncIdFlag(builder);
        }
        if(needBirthday){
            appendBirthdayFlag(builder);
        }
        if(needInvitee){
            appendInviteeFlag(builder);
        }
        if(needOrganizer){
            appendOrganizerFlag(builder);
        }

        return builder.build();
    }

    //同步ID的参数
    public static void appendSyncIdFlag(Uri.Builder builder){
        builder.appendQueryParameter("query_calendar_sync_id", "true");
    }

    //是否是生日Flag
    public static void appendBirthdayFlag(Uri.Builder builder){
        builder.appendQueryParameter("isBirthday", "true");
    }

    //是否是被邀请的人的参数Flag
    public static void appendInviteeFlag(Uri.Builder builder){
        builder.appendQueryParameter("isInvitee", "true");
    }

    //是否是发起人参数Flag
    public static void appendOrganizerFlag(Uri.Builder builder){
        builder.appendQueryParameter("isOrganizer", "true");
    }

    //新加一个参数保存想要查询的Uri
    private static void appendTargetUri(Uri.Builder builder, Uri targetUri){
        // The whole target URI is stored as one parameter value; getTargetUri parses it back with
        // Uri.parse.
        builder.appendQueryParameter("target_uri", targetUri.toString());
    }

    private static void appendStatus(Uri.Builder builder, Integer status){
        // Values other than 0 and 1 are dropped, so the query then runs without a status filter.
        if(status != null){
            if(status == 1){
                builder.appendQueryParameter("status", onValue);
            }
            else if(status == 0){
                builder.appendQueryParameter("status", offValue);
            }
        }
    }

    private static void appendLastModified(Uri.Builder builder, long lastModified){
        builder.appendQueryParameter("status_last_modified", String.valueOf(lastModified));
    }

    //是否属于本适配层的authority
    public static boolean isOwnAuthority(Uri uri){
        // A null URI or any other authority gives false.
        return uri == null ? false : AdaptContract.authorityUri.getAuthority().equals(uri.getAuthority());
    }

    //获取目标查询的Uri
    static Uri getTargetUri(Uri uri){
        String targetValue = uri.getQueryParameter("target_uri");
        // A missing parameter gives null, which turns every BridgeProvider operation into a null
        // or 0 result.
        return targetValue != null ? Uri.parse(targetValue) : null;
    }

    static Integer getStatus(Uri uri){
        String status = uri.getQueryParameter("status");
        // Maps "0" and "1" back to integers; any other text, or no parameter, means no status.
        return offValue.equals(status) ? Integer.valueOf(0) : onValue.equals(status) ? Integer.valueOf(1) : null;
    }

    //获取时间变化参数
    static long getStatusLastModified(Uri uri){
        String time = uri.getQueryParameter("status_last_modified");
        // A missing or empty value gives -1; a non-numeric one makes Long.parseLong throw
        // NumberFormatException.
        return TextUtils.isEmpty(time) ? -1L : Long.parseLong(time);
    }

    static boolean hasSyncIdFlag(Uri uri){
        // A flag is on for any non-empty value, so "false" would also count as on.
        return !TextUtils.isEmpty(uri.getQueryParameter("query_calendar_sync_id"));
    }

    static boolean hasBirthdayFlag(Uri uri){
        return !TextUtils.isEmpty(uri.getQueryParameter("isBirthday"));
    }

    static boolean hasInviteeFlag(Uri uri){
        return !TextUtils.isEmpty(uri.getQueryParameter("isInvitee"));
    }

    static boolean hasOrganizerFlag(Uri uri){
        return !TextUtils.isEmpty(uri.getQueryParameter("isOrganizer"));
    }

}
