/*
 * One piece of a note's detail, either a run of text or an image reference, with its place in the
 * note.
 */
package com.draberen.common.sync.cloudnote;

import com.draberen.common.sync.account.CloudSyncUtil;

public class NoteSegment {
    final CloudNote owner;
    public int index;
    public ElementType type;
    /**
     * Image height parsed from the tag; 0 for text segments.
     */
    public int height;
    /**
     * The text itself for TEXT segments, and the image name for IMAGE segments.
     */
    public String source;
    public String describe;

    protected NoteSegment(CloudNote Note, ElementType type, String src, int height, int index) {
        this.owner = Note;
        this.height = -1;
        this.index = -1;
        this.type = type;
        this.source = src;
        this.index = index;
        this.height = height;
    }

    public void log() {
        CloudSyncUtil.logDebug("CloudNote", ">>>>>>>>>>>>>>");
        CloudSyncUtil.logDebug("CloudNote", "mType = " + type);
        CloudSyncUtil.logDebug("CloudNote", "mSrc = " + source);
        CloudSyncUtil.logDebug("CloudNote", "mImageDescribe = " + describe);
        CloudSyncUtil.logDebug("CloudNote", "<<<<<<<<<<<<<<");
    }
}
