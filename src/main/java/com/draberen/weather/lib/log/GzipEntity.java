/*
 * Wraps an HTTP entity so that each getContent call returns the wrapped stream read through a new
 * GZIPInputStream. A body that is not gzip data makes that constructor throw IOException.
 */
package com.draberen.weather.lib.log;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

class GzipEntity extends HttpEntityWrapper
{
    final GzipResponseInterceptor outer;

    GzipEntity(GzipResponseInterceptor outer, HttpEntity wrapped)
    {
        super(wrapped);
        this.outer = outer;
    }

    @Override
    public InputStream getContent() throws IOException
    {
        return new GZIPInputStream(wrappedEntity.getContent());
    }
}
