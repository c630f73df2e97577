package com.ixtero.forms.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The Content interface provides a basis set of formatting and validation
 * methods for content.
 *
 */
public interface Content
{
    /**
     * Persist the contents of the document into the given output stream.
     */
    public void writeToStream( OutputStream ostream ) throws IOException;


    /**
     * Retrieve the contents of the document as a stream for manipulation.
     * Please note that this does not have to be the actual content of the Document,
     * as it may have been extracted from elsewhere.
     */
    public InputStream getStream() throws IOException;
}
