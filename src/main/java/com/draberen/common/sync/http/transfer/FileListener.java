package com.draberen.common.sync.http.transfer;

import com.draberen.common.sync.account.CachedFile;

/**
 * Events of one FileDownloader.downloadFile: onStart, onProgress, then onFinish with the written
 * file, or onDelete when the transfer failed and the file must not be kept, or onCancel.
 */
public interface FileListener {
    void onStart(CachedFile file);

    void onProgress(CachedFile file);

    void onCancel(CachedFile file);

    void onDelete(CachedFile file);

    void onFinish(CachedFile file);
}
