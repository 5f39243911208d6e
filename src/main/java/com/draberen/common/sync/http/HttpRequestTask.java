/*
 * A Runnable that holds one HTTP request's url, method, body, callback and params. When run, it
 * sends them through SyncHttpUtils.doRequest.
 */
package com.draberen.common.sync.http;

import java.util.HashMap;

final class HttpRequestTask implements Runnable{
    final String url;
    final String method;
    final Object body;
    final HttpCallback callback;
    final HashMap params;
    HttpRequestTask(String url, String method, Object body, HttpCallback callback, HashMap params) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.callback = callback;
        this.params = params;
    }
    public void run() {
        try {
            // The wrapper gets this task and reads the caller's callback from it, so the errno
            // checks run before that callback's onEnd. Exceptions are printed, not rethrown.
            SyncHttpUtils.doRequest(url, method, body, new ErrnoHandlingCallback(this), params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
