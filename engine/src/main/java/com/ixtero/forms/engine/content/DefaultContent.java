/*
 * Wraps a byte array as Content that can be written to a stream or read back as one.
 */
package com.ixtero.forms.engine.content;

import com.ixtero.forms.api.Content;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Content held as raw bytes.
 */
public class DefaultContent implements Content, Serializable {

    private final byte[] content;

    public DefaultContent(byte[] content) {
        // The array is kept, not copied, so later changes to it show in the content.
        this.content = content;
    }

    public void writeToStream(OutputStream ostream) throws IOException {
        ostream.write(content);
    }

    public InputStream getStream() {
        // A new stream is made on each call, so the content can be read any number of times.
        return new ByteArrayInputStream(content);
    }

    /**
     * The bytes as text, in the platform's charset.
     */
    public String toString() {
        return new String(content);
    }
}
