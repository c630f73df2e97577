package com.ixtero.forms.api.retrieval;

import com.ixtero.forms.api.Content;

import java.io.Serializable;
import java.util.Map;

/**
 * A form returned by the retrieval engine: its content, its context and its id. Forms are cached,
 * so they are Serializable.
 */
public interface Form extends Serializable
{
    /**
     * The body of the form.
     */
    public Content getContent();

    /**
     * The form's context: name to value mappings that callers may change.
     */
    public Map getContext();

    /**
     * The form's identifier.
     */
    public String getId();
}
