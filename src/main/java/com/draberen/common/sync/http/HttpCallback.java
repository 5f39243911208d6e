package com.draberen.common.sync.http;

import java.util.HashMap;

import org.json.JSONException;

/**
 * What SyncHttpUtils reports of one request: onStart before it connects, then onEnd with the body
 * and headers of a 2xx reply, or onError with the HTTP status (9001/9002 for a failed TLS
 * handshake, -1 when no status came) and the body, if any.
 */
public interface HttpCallback {
    void onStart(String url);

    void onError(int code, String response);

    void onEnd(String response, HashMap headers) throws JSONException;
}
