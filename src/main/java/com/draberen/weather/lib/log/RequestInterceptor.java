/*
 * Runs before each request on the client it holds and adds a new AcceptEncodingInterceptor to that
 * client every time, so each processed request adds one more interceptor.
 */
package com.draberen.weather.lib.log;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

class RequestInterceptor implements HttpRequestInterceptor
{
    final HttpFetcher outer;
    final DefaultHttpClient client;
    
    RequestInterceptor(HttpFetcher outer, DefaultHttpClient client)
    {
        this.outer = outer;
        this.client = client;
    }
    
    @Override
    public void process(HttpRequest request, HttpContext context)
    {
        client.addRequestInterceptor(new AcceptEncodingInterceptor(this));
    }
}
