/*
 * Opens HTTP connections for a URL, directly or through a proxy; DEFAULT is a shared instance
 * backed by URL.openConnection.
 */
package com.android.calendar.setting;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

public interface HttpConnectionFactory {
    HttpConnectionFactory DEFAULT = new DefaultConnectionFactory();

    HttpURLConnection openConnection(URL url) throws IOException;

    HttpURLConnection openConnection(URL url, Proxy proxy) throws IOException;
}
