/*
 * Both public methods build a CachedFile for the path, report onStart, call fetch, then report
 * progress and success, or report failure when fetch throws anything. fetch opens the connection,
 * applies the TLS settings, timeouts and headers, checks the status, streams the body into the
 * file and records its length.
 */
package com.draberen.common.sync.http.download;

import com.draberen.common.sync.account.CachedFile;
import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.http.SyncHostnameVerifier;
import com.draberen.common.sync.http.SyncHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Fetches a file (captcha image, avatar, note image) with a GET to a local path, on the calling
 * thread, so the file is there when the call returns. HTTPS goes through the same socket factory
 * and host check as SyncHttpUtils.
 */
public class FileDownloader {

    /**
     * Progress is reported once, after the whole body is written, and onCancel is not called here;
     * on failure onError gets the file with any bytes already written still on disk.
     */
    public void download(String url, String path, FileListener listener) {
        CachedFile file = new CachedFile(path);
        listener.onStart(file);
        try {
            fetch(url, file, null);
            listener.onProgress(file);
            listener.onCompleted(file);
        } catch (Exception e) {
            CloudSyncUtil.logDebug("FileDownloader", "download " + url + ": " + e);
            listener.onError(file);
        }
    }

    /**
     * Same flow as download, but the caller's headers are sent and failure is reported through
     * onDelete.
     */
    public void downloadFile(String url, String path,
            com.draberen.common.sync.http.transfer.FileListener listener, HashMap headers) {
        CachedFile file = new CachedFile(path);
        listener.onStart(file);
        try {
            fetch(url, file, headers);
            listener.onProgress(file);
            listener.onFinish(file);
        } catch (Exception e) {
            CloudSyncUtil.logDebug("FileDownloader", "downloadFile " + url + ": " + e);
            listener.onDelete(file);
        }
    }

    private static void fetch(String url, CachedFile file, HashMap headers) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setHostnameVerifier(new SyncHostnameVerifier());
                SyncHttpUtils.applySslSocketFactory((HttpsURLConnection) conn);
            }
            // Ten seconds each for connecting and for every wait on a read.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (headers != null) {
                for (Object entry : headers.entrySet()) {
                    Map.Entry header = (Map.Entry) entry;
                    // Null values are skipped; a non-String key or value makes the cast throw,
                    // which the calling method turns into a failure report.
                    if (header.getValue() != null) {
                        conn.setRequestProperty((String) header.getKey(), (String) header.getValue());
                    }
                }
            }
            // getResponseCode performs the request; integer division accepts any 2xx, e.g. 206 /
            // 100 = 2, while 304 / 100 = 3 throws.
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // Both streams close before the length is read below, so every written byte is
            // counted.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            }
            file.setCachedLength(file.length());
        } finally {
            conn.disconnect();
        }
    }
}
