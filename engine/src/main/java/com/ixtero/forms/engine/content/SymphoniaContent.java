/*
 * Exposes a Message through the ParsedContent reads: field values by path, a presence test, and
 * output as a stream.
 */
package com.ixtero.forms.engine.content;

import com.ixtero.forms.api.ParsedContent;
import com.orion.symphonia3.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * A parsed non-XML (delimited) message. Fields are read by a path such as "MSA-1".
 */
public class SymphoniaContent implements ParsedContent {

    private final Message message;

    public SymphoniaContent(Message message) {
        this.message = message;
    }

    /**
     * The first value at the path; null when the message has none.
     */
    public String getFieldValue(String fieldname) {
        return message.getValue(fieldname);
    }

    /**
     * Every value at the path, as Strings.
     */
    public List getFieldValues(String fieldname) {
        return message.getValues(fieldname);
    }

    /**
     * True when the message has a value at the path.
     */
    public boolean evaluate(String expression) {
        // The expression is taken as a field path, not a boolean expression: MSA-1 is true only
        // when that field has a value.
        return message.getValue(expression) != null;
    }

    public void writeToStream(OutputStream ostream) throws IOException {
        message.write(ostream);
    }

    public InputStream getStream() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole message is written into memory, and each call gives a new stream over the
        // bytes.
        message.write(out);
        return new ByteArrayInputStream(out.toByteArray());
    }
}
