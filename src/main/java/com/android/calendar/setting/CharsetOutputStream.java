/*
 * Buffers bytes for an underlying stream and adds writeString, which encodes a string with the
 * encoder built once in the constructor and writes those bytes, returning itself so calls can
 * chain.
 */
package com.android.calendar.setting;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class CharsetOutputStream
        extends BufferedOutputStream {
    private CharsetEncoder encoder;

    public CharsetOutputStream writeString(String value)
            throws IOException {
        ByteBuffer buffer = this.encoder.encode(CharBuffer.wrap(value));
        // Only bytes up to the limit are written, because the buffer's backing array can be longer
        // than the encoded text.
        super.write(buffer.array(), 0, buffer.limit());
        return this;
    }

    protected CharsetOutputStream(OutputStream stream, String charset) {
        super(stream);
        // An unknown or unsupported charset name makes Charset.forName throw here.
        this.encoder = Charset.forName(charset).newEncoder();
    }
}
