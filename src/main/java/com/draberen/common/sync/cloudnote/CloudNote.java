/*
 * Holds one synced note as string fields and moves it between JSON, database cursor rows and
 * in-memory form. fromJson and fromCursor pass every key or column through setField, which maps
 * several alternative names onto the same field. toJson goes the other way, turning numeric fields
 * back into numbers and picking one folder reference. Setting the detail text re-splits it through
 * parseDetail into an ordered list of text and image NoteSegment objects. equals and hashCode use
 * the syncId alone, while sameContent compares the user-visible fields to decide whether two
 * copies differ.
 */
package com.draberen.common.sync.cloudnote;

import android.database.Cursor;
import android.text.TextUtils;

import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.calendar.SyncEntity;
import com.draberen.common.sync.calendar.SyncOperation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudNote extends SyncEntity {

    /**
     * Fields keep the strings exactly as they arrive from JSON or the cursor, and numeric ones are
     * converted only in toJson. Those must therefore hold digits, be empty or hold the literal
     * text "null".
     */
    protected String modifyTime = "0";
    protected String weather = null;
    protected String favorite = "0";
    protected String folderType = "0";
    protected String location;
    protected String detail;
    protected String callTimestamp = "0";
    protected String callSearchNumber;
    protected String callSearchName;
    protected String title;
    protected String markdown = "0";

    /**
     * Local database id of the containing folder; toJson uses it only when folderSyncId is empty.
     */
    public String noteFolderLocalId;
    /**
     * 标识这个 note 所在的notefolder的syncid.
     * 修改时请注意 toJson 和 setField
     */
    public String folderSyncId;

    // 在文件夹中的位置
    protected String positionInFolder = "0";

    public String deleted = "0";
    public String dirty = "0";
    public String deleteTime = "0";

    /**
     * Raw list of NoteSegment built by parseDetail from detail; it stays null until a detail is
     * set through setField.
     */
    public ArrayList segments;

    public CloudNote() {
        super(3);
    }

    /**
     * The literal text "null" also counts as empty, since fromJson stores a JSON null as that
     * string.
     */
    private static boolean isEmptyValue(String value) {
        return TextUtils.isEmpty(value) || "null".equals(value);
    }

    /**
     * Every value is cast to String, so a non-String argument throws ClassCastException. Unlisted
     * names are ignored, which lets fromJson and fromCursor pass every key or column blindly. Some
     * fields take two spellings: source_id and sync_id both set syncId, folderId and folderid set
     * folderSyncId, and notefolderid and notefolderId set noteFolderLocalId.
     */
    protected void setField(String fieldName, Object value) {
        if (fieldName.equals("_id")) {
            id = (String) value;
        } else if (fieldName.equals("modify_time")) {
            modifyTime = (String) value;
        } else if (fieldName.equals("weather")) {
            weather = (String) value;
        } else if (fieldName.equals("favorite")) {
            favorite = (String) value;
        } else if (fieldName.equals("dirty")) {
            dirty = (String) value;
        } else if (fieldName.equals("deleted")) {
            deleted = (String) value;
        } else if (fieldName.equals("folder_type")) {
            folderType = (String) value;
        } else if (fieldName.equals("location")) {
            location = (String) value;
        } else if (fieldName.equals("detail")) {
            detail = (String) value;
            // Setting detail also re-parses it, so segments follows the last detail set here. A
            // non-numeric image height is read as 0.
            segments = parseDetail((String) value);
        } else if (fieldName.equals("call_timestamp")) {
            callTimestamp = (String) value;
        } else if (fieldName.equals("call_search_number")) {
            callSearchNumber = (String) value;
        } else if (fieldName.equals("call_search_name")) {
            callSearchName = (String) value;
        } else if (fieldName.equals("source_id")
                || fieldName.equals("sync_id")) {
            syncId = (String) value;
        } else if (fieldName.equals("title")) {
            title = (String) value;
        } else if (fieldName.equals("markdown")) {
            markdown = (String) value;
        } else if (fieldName.equals("folderId")
                || fieldName.equals("folderid")) {
            folderSyncId = (String) value;
        } else if (fieldName.equals("notefolderid")
                || fieldName.equals("notefolderId")) {
            noteFolderLocalId = (String) value;
        } else if (fieldName.equals("position_in_folder")) {
            positionInFolder = (String) value;
        } else if (fieldName.equals("deleted_time")) {
            deleteTime = (String) value;
        }
    }

    /**
     * Numeric fields are written as numbers and the rest as strings, and empty fields are left
     * out. A value that fails to parse throws inside the try, so the returned object holds only
     * the keys put before that field.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            if (!isEmptyValue(id)) {
                json.put("_id", Integer.valueOf(id));
            }

            if (!isEmptyValue(modifyTime)) {
                json.put("modify_time", Long.valueOf(modifyTime));
            }

            if (!isEmptyValue(weather)) {
                json.put("weather", Integer.valueOf(weather));
            }

            if (!isEmptyValue(favorite)) {
                json.put("favorite", Integer.valueOf(favorite));
            }

            if (!isEmptyValue(folderType)) {
                json.put("folder_type", Integer.valueOf(folderType));
            }

            if (!isEmptyValue(deleted)) {
                json.put("deleted", Integer.valueOf(deleted));
            }

            if (!TextUtils.isEmpty(location)) {
                json.put("location", String.valueOf(location));
            }

            if (!TextUtils.isEmpty(detail)) {
                json.put("detail", String.valueOf(detail));
            }

            if (!TextUtils.isEmpty(callTimestamp)) {
                json.put("call_timestamp",
                        String.valueOf(callTimestamp));
            }

            if (!TextUtils.isEmpty(callSearchNumber)) {
                json.put("call_search_number",
                        String.valueOf(callSearchNumber));
            }

            if (!TextUtils.isEmpty(callSearchName)) {
                json.put("call_search_name",
                        String.valueOf(callSearchName));
            }

            if (!TextUtils.isEmpty(syncId)) {
                json.put("sync_id", String.valueOf(syncId));
            }

            if (!TextUtils.isEmpty(title)) {
                json.put("title", String.valueOf(title));
            }

            if (!TextUtils.isEmpty(markdown)) {
                json.put("markdown", String.valueOf(markdown));
            }

            // folder sync id
            if (TextUtils.isEmpty(folderSyncId)) {
                // 否则见本地的 notefolderid
                int localId = isEmptyValue(noteFolderLocalId) ? 0 : Integer.valueOf(noteFolderLocalId);
                // The local id is used only when there is no folder sync id, and ids 0 and 1 are
                // left out; an empty or "null" local id counts as 0. For example noteFolderLocalId
                // "5" gives folderId 5 as a number, while "1" gives no folderId key at all.
                if (localId != 1 &&
                        localId != 0) {
                    json.put("folderId", localId);
                }
            } else {
                // 如果folder syncid 不为空，首先使用folder syncid
                json.put("folderId", String.valueOf(folderSyncId));
            }

            if (!TextUtils.isEmpty(positionInFolder)) {
                json.put("position_in_folder",
                        String.valueOf(positionInFolder));
            }

            if (!TextUtils.isEmpty(deleteTime)) {
                json.put("deleted_time",
                        String.valueOf(deleteTime));
            }

            // The version marker goes in last, so a parse failure earlier in the method drops it
            // too.
            json.put("v", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public void log() {
        CloudSyncUtil.logDebug("CloudNote", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        CloudSyncUtil.logDebug("CloudNote", "mOperation = " + operation.toString());
        CloudSyncUtil.logDebug("CloudNote", "mId = " + id);
        CloudSyncUtil.logDebug("CloudNote", "mModifyTime = " + modifyTime);
        CloudSyncUtil.logDebug("CloudNote", "mWeather = " + weather);
        CloudSyncUtil.logDebug("CloudNote", "mFavorite = " + favorite);
        CloudSyncUtil.logDebug("CloudNote", "mFolderType = " + folderType);
        CloudSyncUtil.logDebug("CloudNote", "mDirty = " + dirty);
        CloudSyncUtil.logDebug("CloudNote", "mDeleted = " + deleted);
        CloudSyncUtil.logDebug("CloudNote", "mLocation = " + location);
        CloudSyncUtil.logDebug("CloudNote", "mDetail = " + detail);
        CloudSyncUtil.logDebug("CloudNote", "mCallTimeStamp = " + callTimestamp);
        CloudSyncUtil.logDebug("CloudNote", "mCallSearchNumber = " + callSearchNumber);
        CloudSyncUtil.logDebug("CloudNote", "mcallSearchName = " + callSearchName);
        CloudSyncUtil.logDebug("CloudNote", "mSourceId = " + syncId);
        CloudSyncUtil.logDebug("CloudNote", "mTitle = " + title);
        CloudSyncUtil.logDebug("CloudNote", "mNoteFolderLocalId = " + noteFolderLocalId);
        CloudSyncUtil.logDebug("CloudNote", "mFolderSyncId = " + folderSyncId);
        CloudSyncUtil.logDebug("CloudNote", "mPosInFolder = " + positionInFolder);
        CloudSyncUtil.logDebug("CloudNote", "mMarkdown = " + markdown);
        CloudSyncUtil.logDebug("CloudNote", "mDeleteTime = " + deleteTime);

        if (segments != null && segments.size() > 0) {
            for (Iterator iterator = segments.iterator(); iterator.hasNext(); ) {
                NoteSegment s = (NoteSegment) iterator.next();
                s.log();
            }
        }
        CloudSyncUtil.logDebug("CloudNote", "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
    }

    /**
     * Each value goes through String.valueOf before setField, so numbers arrive as their decimal
     * text and a JSON null arrives as "null". A key whose get fails is logged and skipped, and the
     * other keys still apply.
     */
    public static CloudNote fromJson(JSONObject json) {
        CloudNote note = new CloudNote();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String key = it.next();
            try {
                note.setField(key, String.valueOf(json.get(key)));
            } catch (JSONException e) {
                e.printStackTrace();
                CloudSyncUtil.logDebug("CloudNote", "parse error,key is " + key);
            }
        }
        return note;
    }

    // 也可以通过这个方法取到FolderSyncId和LocalFodlerId
    public static CloudNote fromCursor(CloudNote note, Cursor c) {
        // Fills the given note, or a new one when it is null, from the cursor's current row. A
        // failure on one column is swallowed, so the remaining columns are still read.
        if (note == null) {
            note = new CloudNote();
        }
        if (c != null) {
            String[] names = c.getColumnNames();
            // The two folder columns are skipped here and handled below, so the row sets only one
            // of folderSyncId and noteFolderLocalId.
            for (String name : names) {
                if (name.equals("notefolderid") ||
                        name.equals("folderid")) {
                    continue;
                }
                try {
                    note.setField(name, c.getString(c.getColumnIndex(name)));
                } catch (Exception e) {
                }
            }

            // Both folder columns are read outside any try, so the cursor must contain them. A
            // non-empty folderid sets folderSyncId and leaves the local folder id untouched;
            // otherwise notefolderid is used.
            String folderId = c.getString(c.getColumnIndex("folderid"));
            if (TextUtils.isEmpty(folderId)) {
                String notefolderid = c.getString(c.getColumnIndex(
                        "notefolderid"));
                try {
                    note.setField("notefolderid", notefolderid);
                    CloudSyncUtil.logDebug("CloudNote", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>notefolderid " + notefolderid);
                } catch (Exception e) {
                }
            } else {
                try {

                    note.setField("folderid", folderId);
                    CloudSyncUtil.logDebug("CloudNote", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>folderid " + folderId);
                } catch (Exception e) {
                }
            }

        }
        return note;
    }

    /**
     * Builds a delete marker carrying the local id and, when one is given, the sync id. With an id
     * of 0 or below nothing is set, and the note keeps its defaults, including the operation set
     * by the base class.
     */
    public static CloudNote createDelete(int id, String syncId) {
        CloudNote note = new CloudNote();
        if (id > 0) {
            note.deleted = "1";
            note.id = String.valueOf(id);
            if (!TextUtils.isEmpty(syncId)) {
                note.syncId = syncId;
            }
            note.operation = SyncOperation.DELETE;
        }
        return note;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests on syncId alone. A note with an empty syncId equals no object, and two
        // notes with the same syncId are equal whatever their content.
        if (!TextUtils.isEmpty(syncId) && obj != null && obj instanceof CloudNote) {
            CloudNote n = (CloudNote) obj;
            return syncId.equals(n.syncId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // syncId must be non-null before the note is hashed, for example as a set or map key.
        return syncId.hashCode();
    }

    /**
     * Compares eleven content fields, each counting as equal when both sides are empty. id,
     * syncId, folderSyncId, modifyTime, dirty, deleted, positionInFolder and deleteTime are not
     * compared, so copies that differ only in those still match.
     */
    public boolean sameContent(CloudNote localNote) {
        return CloudSyncUtil.equalsOrBothEmpty(weather, localNote.weather) &&
                CloudSyncUtil.equalsOrBothEmpty(favorite, localNote.favorite) &&
                CloudSyncUtil.equalsOrBothEmpty(folderType, localNote.folderType) &&
                CloudSyncUtil.equalsOrBothEmpty(location, localNote.location) &&
                CloudSyncUtil.equalsOrBothEmpty(callTimestamp, localNote.callTimestamp) &&
                CloudSyncUtil.equalsOrBothEmpty(callSearchNumber, localNote.callSearchNumber) &&
                CloudSyncUtil.equalsOrBothEmpty(callSearchName, localNote.callSearchName) &&
                CloudSyncUtil.equalsOrBothEmpty(title, localNote.title) &&
                CloudSyncUtil.equalsOrBothEmpty(detail, localNote.detail) &&
                CloudSyncUtil.equalsOrBothEmpty(noteFolderLocalId, localNote.noteFolderLocalId) &&
                CloudSyncUtil.equalsOrBothEmpty(markdown, localNote.markdown);
    }

    //提取图片信息
    public ArrayList parseDetail(String detail) {
        // Splits the detail into ordered segments. Each image tag becomes an IMAGE segment, and
        // any text before it becomes a TEXT segment. For "ab<image w=10 h=20 describe=x
        // name=p.png>cd" the result is TEXT "ab" with index 1, IMAGE "p.png" with height 20 and
        // describe "x" with index 2, and TEXT "cd" with index 3.
        ArrayList segments = new ArrayList();
        int textIndex = 0;
        // An empty or null detail yields one empty TEXT segment with index 1, so callers always
        // get at least one segment.
        if (TextUtils.isEmpty(detail)) {
            segments.add(new NoteSegment(this, ElementType.TEXT, "", 0, 1));
            return segments;
        }
        // The lazy wildcards end each tag at the first closing bracket after name=. Because the
        // dot does not match a line break, a tag broken across lines stays in the surrounding
        // text.
        String reg = "<image w=.*? h=.*? describe=.*? name=.*?>";
        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(detail);
        int lastPosition = 0;
        int start = 0;
        int end = 0;
        while (m.find()) {
            start = m.start();
            end = m.end();

            String match = detail.substring(start, end);

            String matchW = "w=";
            String matchH = "h=";
            String matchDescribe = "describe=";
            String matchName = "name=";

            // Each value runs from just after its key to the next space, so a value that contains
            // a space is cut at that space. The name runs to just before the closing bracket. When
            // no space follows a key, indexOf gives -1, the guards below fail and the default
            // stays.
            int iw = match.indexOf(matchW) + matchW.length();
            int ie = match.indexOf(" ", iw);
            int hw = match.indexOf(matchH) + matchH.length();
            int he = match.indexOf(" ", hw);
            int ddescribe = match.indexOf(matchDescribe) + matchDescribe.length();
            int edescribe = match.indexOf(" ", ddescribe);
            int dName = match.indexOf(matchName) + matchName.length();
            int eName = match.length() - 1;

            String imgW = "";
            int imgH = 0;
            String imgDescribe = "";
            String imgName = "";

            if(ie > iw)
                imgW = match.substring(iw,ie);
            // A non-numeric h leaves the height at 0.
            if(he > hw) {
                try {
                    imgH = Integer.parseInt(match.substring(hw,he));
                } catch (NumberFormatException e) {
                    imgH = 0;
                }
            }
            if(edescribe > ddescribe)
                imgDescribe = match.substring(ddescribe,edescribe);
            if(eName > dName)
                imgName = match.substring(dName,eName);


            // 图片前面的文本
            if (lastPosition < start) {
                // Text is emitted only for a non-empty gap, so two adjacent tags give consecutive
                // IMAGE segments with no TEXT between them.
                String text = detail.substring(lastPosition, start);

                textIndex++;
                segments.add(new NoteSegment(this, ElementType.TEXT, text, 0, textIndex));
            }

            // Text and image segments share one counter, so indexes follow document order from 1
            // without gaps.
            textIndex++;
            NoteSegment imgNoteSegment = new NoteSegment(this, ElementType.IMAGE, imgName, imgH, textIndex);
            imgNoteSegment.describe = imgDescribe;
            segments.add(imgNoteSegment);

            lastPosition = end;
        }


        //最后面的文本
        if (lastPosition <= detail.length()) {
            // lastPosition never passes the detail length, so a trailing TEXT segment is always
            // added; it is empty when the last tag ends the detail.
            String text = lastPosition == detail.length() ? "" : detail.substring(lastPosition, detail.length());

            textIndex++;
            segments.add(new NoteSegment(this, ElementType.TEXT, text, 0, textIndex));
        }

        return segments;

    }
}
