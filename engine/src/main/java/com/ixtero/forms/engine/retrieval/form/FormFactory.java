package com.ixtero.forms.engine.retrieval.form;

import com.ixtero.forms.api.Content;
import com.ixtero.forms.api.FormsException;
import com.ixtero.forms.api.retrieval.Form;

import java.io.IOException;
import java.io.InputStream;

/**
 * Creates forms from a stream or from content, and copies forms.
 */
public interface FormFactory {

    /**
     * Reads a form from the stream, giving it the specified id.
     */
    public Form createForm(InputStream inputStream, String id) throws IOException, FormsException;

    /**
     * Wraps existing content as a form with the specified id.
     */
    public Form createForm(Content content, String id);

    /**
     * Creates a copy of the form that shares no document with it.
     */
    public Form cloneForm(Form form) throws FormsException;
}
