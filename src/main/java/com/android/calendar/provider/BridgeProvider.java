/*
 * Exposes the calendar provider through an adapter URI whose "target_uri" query parameter names
 * the real calendar URI. Each operation unwraps that target with QueryUris and returns null or 0
 * when it is absent. Queries drop the title-derived columns, append computed SQL columns chosen by
 * URI flags, filter titles by a status label and wrap the result in EventCursor, which decodes
 * status, star, icon and attendee prefix from each title. Inserts and updates do the reverse: they
 * fold those three values into the title through TitlePrefixParser before writing through
 * StatusChangeTracker. Deletes go through DeletedIdTracker.
 */
package com.android.calendar.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 兼容层的入口 处理你查询的所有信息
 */
public class BridgeProvider extends ContentProvider {

    //内容解析器 用于访问目标ContentProvider
    ContentResolver resolver;

    //事件跟踪改变
    StatusChangeTracker eventStore;
    //删除的ID跟踪
    DeletedIdTracker deletedTracker;

    /**
     * Caches the resolver and the two process-wide trackers; the other methods read these fields,
     * so this must run before any of them.
     */
    @Override
    public boolean onCreate() {
        //获取Context实例
        Context context = getContext();
        resolver = context.getContentResolver();
        eventStore = StatusChangeTracker.getInstance(context);
        deletedTracker = DeletedIdTracker.getInstance(context);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        //从Uri参数中取出目标Uri
        Uri targetUri = QueryUris.getTargetUri(uri);

        // Without a target parameter there is nothing to forward to, so the adapter answers null.
        if(targetUri != null){
            Context context = getContext();
            if(projection == null){
                // No projection means every column of the target; the columns added below need
                // their names.
                projection = targetColumns(targetUri);
            }
            // Hidden columns are dropped before forwarding because the target has no such columns.
            // EventCursor adds them back after the columns it receives, but only when the
            // projection includes the title, since they are decoded from it.
            projection = removeHiddenColumns(projection);
            if(QueryUris.hasSyncIdFlag(uri)){
                // 添加日历的同步ID
                projection = addCalendarSyncColumns(projection);
            }
            if(QueryUris.hasBirthdayFlag(uri)){
                // 添加显示生日的列到选中列表
                projection = addBirthdayColumns(projection);
            }
            boolean isInvitee = QueryUris.hasInviteeFlag(uri);
            if(isInvitee){
                //添加显示被邀请人的列到选中列表
                projection = addInviteeColumns(projection, targetUri);
            }
            if(QueryUris.hasOrganizerFlag(uri)){
                //添加显示发起人的列到选中列表
                projection = addOrganizerColumns(projection, targetUri);
            }
            // getStatus yields only 0, 1 or null, and a missing last-modified parameter reads as
            // -1; both reach StatusChangeTracker together with the rewritten selection.
            Integer status = QueryUris.getStatus(uri);
            long statusLastModified = QueryUris.getStatusLastModified(uri);

            //根据状态构建标题过滤条件
            selection = buildTitleFilter(selection, status, isInvitee);
            Cursor cursor = eventStore.query(targetUri, projection, selection, selectionArgs, sortOrder, status, statusLastModified);
            if(cursor == null){
                return null;
            }
            else {
                // The wrapper exposes the four decoded columns and returns the title without its
                // bracketed prefixes.
                return new EventCursor(context, cursor);
            }
        }
        else{
            return null;
        }
    }

    /**
     * Asks the target for rows matching the always-false selection "0", so only the column names
     * come back; a null cursor leaves an empty projection.
     */
    private String[] targetColumns(Uri targetUri) {
        Cursor cursor = resolver.query(targetUri, null, "0", null, null);
        if(cursor == null){
            return new String[0];
        }
        try {
            return cursor.getColumnNames();
        } finally {
            cursor.close();
        }
    }

    /**
     * Appends the calendar's _sync_id as calendar_sync_id through a subquery on calendars, plus
     * description and calendar_id. Each is added only if absent, so calling this twice leaves the
     * array unchanged.
     */
    private String[] addCalendarSyncColumns(String[] projection) {
        List<String> columns = new ArrayList();
        columns.addAll(Arrays.asList(projection));

        String syncColumn = "(select _sync_id from calendars where _id = calendar_id) as calendar_sync_id";
        if(!columns.contains(syncColumn)){
            columns.add(syncColumn);
        }
        if(!columns.contains("description")){
            columns.add("description");
        }
        if(!columns.contains("calendar_id")){
            columns.add("calendar_id");
        }

        projection = columns.toArray(new String[columns.size()]);
        return projection;
    }

    /**
     * Adds isBirthdayOrAnniversary, true when the event's calendar_id equals the _id of the LOCAL
     * calendar with the fixed account name, plus description and calendar_id if missing. Unlike
     * the sync column, the expression itself is appended without a duplicate check.
     */
    private String[] addBirthdayColumns(String[] projection) {
        List<String> columns = new ArrayList();
        columns.addAll(Arrays.asList(projection));

        String syncColumn = "(calendar_id == (select _id from calendars where account_type = 'LOCAL'  and  account_name = 'SmartisanBirthdayAccount')) as isBirthdayOrAnniversary";
        columns.add(syncColumn);

        if(!columns.contains("description")){
            columns.add("description");
        }
        if(!columns.contains("calendar_id")){
            columns.add("calendar_id");
        }

        projection = columns.toArray(new String[columns.size()]);
        return projection;
    }

    /**
     * isInvitee is 1 when the event has at least one attendee row whose attendeeRelationship is
     * not 2 and ownerAccount differs from organizer. organizer and ownerAccount are added so
     * callers can read them too.
     */
    private String[] addInviteeColumns(String[] projection, Uri uri) {
        List<String> columns = new ArrayList<>();
        columns.addAll(Arrays.asList(projection));

        String inviteeColumn = String.format("(((select count(*) from attendees where event_id = %s and attendeeRelationship != 2) > 0) And (ownerAccount != organizer)) as isInvitee", eventIdColumn(uri));
        columns.add(inviteeColumn);

        if(!columns.contains("organizer")){
            columns.add("organizer");
        }
        if(!columns.contains("ownerAccount")){
            columns.add("ownerAccount");
        }

        projection = columns.toArray(new String[columns.size()]);
        return projection;
    }

    /**
     * Uses the same attendee count test as addInviteeColumns, but isOrganizer requires
     * ownerAccount to equal organizer, so one row cannot have both flags at 1.
     */
    private String[] addOrganizerColumns(String[] projection, Uri uri) {
        List<String> columns = new ArrayList<>();
        columns.addAll(Arrays.asList(projection));

        String organizerColumn = String.format("(((select count(*) from attendees where event_id = %s and attendeeRelationship != 2) > 0) And (ownerAccount = organizer)) as isOrganizer", eventIdColumn(uri));
        columns.add(organizerColumn);

        if(!columns.contains("organizer")){
            columns.add("organizer");
        }
        if(!columns.contains("ownerAccount")){
            columns.add("ownerAccount");
        }

        projection = columns.toArray(new String[columns.size()]);
        return projection;
    }

    /**
     * The attendee subquery must correlate with the outer row's event id, which is
     * CalendarAlerts.event_id when querying alerts and Events._id otherwise.
     */
    private String eventIdColumn(Uri uri) {
        List<String> segs = uri.getPathSegments();
        return (segs != null && segs.contains("calendar_alerts")) ? "CalendarAlerts.event_id" : "Events._id";
    }

    private String buildTitleFilter(String over, Integer status, boolean isInvitee) {
        // With no status requested, the caller's selection is only wrapped in parentheses, and a
        // null selection stays null.
        if(status == null){
            if(over != null){
                return "(" + over + ")";
            }
            else{
                return null;
            }
        }

        String concat;
        String operator;
        // Status 1 keeps titles containing any text of status label 1 (LIKE joined by OR). Any
        // other value excludes all of them (NOT LIKE joined by AND); QueryUris only ever supplies
        // 0 here.
        if(status == 1){
            operator = " LIKE ";
            concat = " OR ";
        }
        else{
            operator = " NOT LIKE ";
            concat = " AND ";
        }

        LocalizedLabel labels = (LocalizedLabel) StatusLabels.labelsById.get(1);

        String where;
        StringBuilder wherebuild = new StringBuilder();
        String field = CalendarContract.Events.TITLE;
        String[] texts = labels.texts;

        boolean title = true;
        // Empty texts are skipped and the joiner goes only between terms. If label 1 had texts A
        // and B, status 1 gives "title LIKE '%A%' OR title LIKE '%B%'".
        for(String text : texts){
            if(!TextUtils.isEmpty(text)){
                if(!title){
                    wherebuild.append(concat);
                }
                wherebuild.append(field).append(operator).append("'%").append(text).append("%'");
                title = false;
            }
        }

        // A NULL title matches neither LIKE nor NOT LIKE, so the excluding filter adds it back
        // explicitly: "(title NOT LIKE '%A%' AND title NOT LIKE '%B%') OR (title IS NULL)".
        if(status == 0){
            wherebuild.insert(0, "(");
            wherebuild.append(") OR (");
            wherebuild.append(field).append(" IS NULL");
            wherebuild.append(")");
        }

        where = wherebuild.toString();

        // Parentheses around both parts keep the inner OR from leaking out of the caller's
        // selection, as in "((...) OR (title IS NULL)) AND (over)".
        if(over != null){
            where = "(" + where + ") AND (" + over + ")";
        }
        return where;
    }

    /**
     * 移除隐藏的列
     */
    private String[] removeHiddenColumns(String[] projection) {
        // removeAll drops every occurrence of each hidden name; when nothing was removed, the
        // original array is returned.
        List<String> columns = new ArrayList(Arrays.asList(projection));
        int count = columns.size();
        columns.removeAll(AdaptContract.hiddenColumns);
        if(count != columns.size()){
            projection = columns.toArray(new String[columns.size()]);
            return projection;
        }
        return projection;
    }

    @Override
    public String getType(Uri uri) {
        Uri targetUri = QueryUris.getTargetUri(uri);
        // The MIME type comes straight from the target provider.
        if(targetUri != null){
            return resolver.getType(targetUri);
        }
        else{
            return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri targetUri = QueryUris.getTargetUri(uri);
        if(targetUri != null){
            // Works on a copy so the caller's ContentValues keeps its status, star_status and
            // icon_res keys after encodeTitle removes them.
            values = new ContentValues(values);
            encodeTitle(getContext(), targetUri, values);
            return eventStore.insert(targetUri, values);
        }
        else{
            return null;
        }
    }

    /**
     * Moves the status, star_status and icon_res values into the title as its prefixes, in the
     * order TitlePrefixParser reads them ("#Achieved# \u2605 #Car# Dinner"). A value left out keeps
     * what the title already says; without a title, an update of one event keeps its stored title.
     */
    private void encodeTitle(Context context, Uri targetUri, ContentValues values) {
        // The values are read before removal. A key holding null still counts as present, and its
        // null falls back to the value parsed from the title.
        Integer status = values.getAsInteger("status");
        Integer star = values.getAsInteger("star_status");
        Integer icon = values.getAsInteger("icon_res");
        if(!values.containsKey("status") && !values.containsKey("star_status") && !values.containsKey("icon_res")){
            return;
        }
        // These keys are removed because the target has no such columns; the values live only in
        // the title.
        values.remove("status");
        values.remove("star_status");
        values.remove("icon_res");

        // If the title is null, or storedTitle returns null for a URI that is not a single event,
        // parseTitle yields a null name. joinTitle turns that into an empty string, so the title
        // becomes just the prefixes.
        String title = values.containsKey("title") ? values.getAsString("title") : storedTitle(targetUri);
        EventInfo info = TitlePrefixParser.parseTitle(context, title);
        // Flag 1 keeps a leading Canceled/Updated-style prefix at the very front, ahead of the new
        // prefixes. parseTitle had left that prefix in the name, so this moves it back to the
        // front.
        title = TitlePrefixParser.joinTitle(info.getName(), 1,
                StatusLabels.getLabel(context, status != null ? status : info.getType()),
                StarLabels.getLabel(context, star != null ? star : info.getCount()),
                EventLabels.getLabel(context, icon != null ? icon : info.getLabelId()));
        values.put("title", title);
    }

    private String storedTitle(Uri targetUri) {
        // Only a target that CalendarUris.matcher maps to 6 has one stored title to read; other
        // targets get null, which is why update sends multi-row prefix changes through updateEach.
        if(CalendarUris.matcher.match(targetUri) != 6){
            return null;
        }
        Cursor cursor = resolver.query(targetUri, new String[]{CalendarContract.Events.TITLE}, null, null, null);
        if(cursor == null){
            return null;
        }
        try {
            // An empty result also yields null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Uri targetUri = QueryUris.getTargetUri(uri);
        if(targetUri != null){
            // The delete is forwarded unchanged; DeletedIdTracker first records the id for the URI
            // types it tracks.
            return deletedTracker.deleteAndTrack(targetUri, selection, selectionArgs);
        }
        else{
            return 0;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Uri targetUri = QueryUris.getTargetUri(uri);
        if(targetUri != null){
            // A prefix change without a title, on a URI other than code 6, may touch many events,
            // each with its own title. One shared encoded title cannot serve them all, so these
            // updates go row by row.
            if(CalendarUris.matcher.match(targetUri) != 6 && !values.containsKey("title")
                    && (values.containsKey("status") || values.containsKey("star_status") || values.containsKey("icon_res"))){
                return updateEach(targetUri, values, selection, selectionArgs);
            }
            // For a code 6 URI or an explicit title, one encoded title serves every matched row.
            values = new ContentValues(values);
            encodeTitle(getContext(), targetUri, values);
            return eventStore.update(targetUri, values, selection, selectionArgs);
        }
        else{
            return 0;
        }
    }

    private int updateEach(Uri targetUri, ContentValues values, String selection, String[] selectionArgs) {
        // Rows are read from the target provider directly with the caller's selection, then each
        // is updated through eventStore by its own _id. The result is the sum of the per-row
        // counts, and a null cursor returns 0.
        Cursor cursor = resolver.query(targetUri, new String[]{"_id", CalendarContract.Events.TITLE}, selection, selectionArgs, null);
        if(cursor == null){
            return 0;
        }
        int count = 0;
        try {
            while(cursor.moveToNext()){
                ContentValues rowValues = new ContentValues(values);
                // Putting the row's stored title lets encodeTitle keep that event's name and the
                // prefixes it is not replacing.
                rowValues.put("title", cursor.getString(1));
                encodeTitle(getContext(), targetUri, rowValues);
                count += eventStore.update(targetUri, rowValues, "_id=?", new String[]{cursor.getString(0)});
            }
        } finally {
            cursor.close();
        }
        return count;
    }

}
