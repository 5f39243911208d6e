/*
 * Opens connections straight through URL.openConnection, with or without a proxy, and casts them
 * to HttpURLConnection; a URL whose scheme gives another connection type makes the cast throw.
 */
package com.android.calendar.setting;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

final class DefaultConnectionFactory implements HttpConnectionFactory {
    public HttpURLConnection openConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    public HttpURLConnection openConnection(URL url, Proxy proxy) throws IOException {
        return (HttpURLConnection) url.openConnection(proxy);
    }
}
