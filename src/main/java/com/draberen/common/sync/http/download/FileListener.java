package com.draberen.common.sync.http.download;

import com.draberen.common.sync.account.CachedFile;

/**
 * Events of one FileDownloader.download: onStart, onProgress as bytes arrive, then onCompleted
 * with the written file, or onError (the partial file may remain) or onCancel.
 */
public interface FileListener {
    void onStart(CachedFile file);

    void onProgress(CachedFile file);

    void onCancel(CachedFile file);

    void onError(CachedFile file);

    void onCompleted(CachedFile file);
}
