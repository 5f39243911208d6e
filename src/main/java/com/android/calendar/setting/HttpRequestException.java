/*
 * Unchecked wrapper for an IOException; getCause and getIOException both return that IOException
 * with its exact type.
 */
package com.android.calendar.setting;

import java.io.IOException;

public class HttpRequestException
        extends RuntimeException {
    public HttpRequestException(IOException cause) {
        super(cause);
    }

    public IOException getIOException() {
        return (IOException) super.getCause();
    }

    public Throwable getCause() {
        return getIOException();
    }
}
