package com.ixtero.forms.api.retrieval;

import com.ixtero.forms.api.XMLContent;

import java.util.Set;

/**
 * A request for a form, naming the form, the pipeline that retrieves it, and the context
 * properties and request data the pipeline works with.
 */
public interface FormRequest
{
    /**
     * The identifier of the requested form.
     */
    public String getFormId();

    /**
     * The identifier of the pipeline to run, or null for none.
     */
    public String getRetrievalId();

    /**
     * The names of the context properties.
     */
    public Set getContextPropertyKeys();

    /**
     * The value of a context property, or null.
     */
    public String getContextProperty( String name );

    /**
     * The keys of the request data.
     */
    public Set getRequestDataKeys();

    /**
     * The request data under the given key.
     */
    public XMLContent getRequestData( String key );
}
