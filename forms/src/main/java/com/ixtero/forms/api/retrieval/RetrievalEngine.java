package com.ixtero.forms.api.retrieval;

import com.ixtero.forms.api.FormsException;

/**
 * Retrieves forms.
 */
public interface RetrievalEngine
{
    /**
     * Retrieve the requested form, run through the requested pipeline.
     */
    public Form getForm( FormRequest request ) throws FormsException;
}
