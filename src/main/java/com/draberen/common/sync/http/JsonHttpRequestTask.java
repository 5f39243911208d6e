/*
 * A Runnable that holds one JSON request's url, method, body, callback and params. When run, it
 * hands them to SyncHttpUtils.doJsonRequest.
 */
package com.draberen.common.sync.http;

import java.util.HashMap;

import org.json.JSONObject;

final class JsonHttpRequestTask implements Runnable{
    final String url;
    final String method;
    final JSONObject body;
    final HttpCallback callback;
    final HashMap params;

    JsonHttpRequestTask(String url, String method, JSONObject body, HttpCallback callback, HashMap params){
        this.url = url;
        this.method = method;
        this.body = body;
        this.callback = callback;
        this.params = params;
    }

    public void run() {
        try {
            // Wrapping this task lets the errno checks run before the caller's onEnd. Exceptions
            // are printed, not rethrown to the executing thread.
            SyncHttpUtils.doJsonRequest(url, method, body, new JsonErrnoHandlingCallback(this), params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
