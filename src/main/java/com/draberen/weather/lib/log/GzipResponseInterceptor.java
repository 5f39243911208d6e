/*
 * Checks each HTTP response's entity encoding and, when it lists gzip, replaces the entity with a
 * GzipEntity wrapping it. Other responses pass through unchanged.
 */
package com.draberen.weather.lib.log;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Unpacks a gzip-encoded reply of HttpFetcher's client: its entity is read through a GzipEntity.
 */
class GzipResponseInterceptor implements HttpResponseInterceptor
{
    final HttpFetcher outer;

    GzipResponseInterceptor(HttpFetcher outer)
    {
        this.outer = outer;
    }

    @Override
    public void process(HttpResponse response, HttpContext context)
    {
        HttpEntity entity = response.getEntity();
        // A response may have no body, and a body may have no Content-Encoding header; both cases
        // are left untouched.
        Header encoding = entity == null ? null : entity.getContentEncoding();
        if (encoding != null)
        {
            // The header can list several codings. The first gzip match wraps the entity and
            // returns, so it is wrapped only once.
            for (HeaderElement element : encoding.getElements())
            {
                if (element.getName().equalsIgnoreCase("gzip"))
                {
                    response.setEntity(new GzipEntity(this, entity));
                    return;
                }
            }
        }
    }
}
