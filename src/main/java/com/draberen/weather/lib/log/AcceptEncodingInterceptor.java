/*
 * Adds an Accept-Encoding: gzip header to each outgoing request of the HTTP client this
 * interceptor is registered on.
 */
package com.draberen.weather.lib.log;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Asks for a gzip-encoded reply, which GzipResponseInterceptor unpacks.
 */
class AcceptEncodingInterceptor implements HttpRequestInterceptor
{
    final RequestInterceptor outer;

    AcceptEncodingInterceptor(RequestInterceptor outer)
    {
        this.outer = outer;
    }

    @Override
    public void process(HttpRequest request, HttpContext context)
    {
        // Only adds the header when it is absent, so a request that already states its own
        // encoding keeps it.
        if (!request.containsHeader("Accept-Encoding"))
        {
            request.addHeader("Accept-Encoding", "gzip");
        }
    }
}
