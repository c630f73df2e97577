package com.ixtero.forms.engine.retrieval.form;

import com.ixtero.forms.api.Content;
import com.ixtero.forms.api.retrieval.Form;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents a single form that will be returned to the requesting
 * client.
 */
public class DefaultForm implements Form {

    private final Content content;
    /**
     * Starts empty and is never copied. getContext hands out this same map, so callers fill the
     * form's context by changing the returned map.
     */
    private final Map context = new HashMap();
    private final String id;

    /**
     * Creates a default form with specified content, that has the specified id.
     * 
     * @param content
     *            the body of the form
     * @param id
     *            the unique identifier for this form
     */
    public DefaultForm(Content content, String id) {
        this.content = content;
        this.id = id;
    }

    /**
     * Gets the body of this form.
     * 
     * @return the form body
     */
    @Override
    public Content getContent() {
        return content;
    }

    /**
     * Gets the context of this form.
     * 
     * @return the form's name to value mappings
     */
    @Override
    public Map getContext() {
        return context;
    }

    /**
     * Gets the identifier for this form.
     * 
     * @return this form's id
     */
    @Override
    public String getId() {
        return id;
    }
}
