package com.ixtero.forms.engine.pageflow;

import com.ixtero.forms.api.Content;
import com.ixtero.forms.api.pageflow.NextPage;
import com.ixtero.forms.api.pageflow.PageFlowException;
import com.ixtero.forms.engine.pageflow.nextpage.RawContent;

import java.util.Map;

/**
 * RawContentResponseHandler delivers a content object from the context as the next page.
 * <p>
 * Its values are read from the raw-content block of the configuration
 * file.
 * <p>
 * getNextPage() then determines the next page to deliver to the user.
 */
public class RawContentResponseHandler implements ResponseHandler {
    
    private final String contentType;
    private final String contextDataKey;
    
    /**
     * Creates a content response handler class based on a specific context data
     * key and configured content type.
     * 
     * @param contextKey the context data object
     * @param contentType the configured content type
     */
    public RawContentResponseHandler(String contextKey, String contentType) {
        // The constructor does no checks. A missing key or wrong type is only detected when
        // getNextPage runs.
        this.contentType = contentType;
        this.contextDataKey = contextKey;
    }
    
    /**
     * The get next page method takes a Map of data (context), and produces a raw
     * content page which contains the content stored under the configured key.
     * 
     * @param context a Map of the context data that describes the workform and 
     * submission context
     */
    @Override
    public NextPage getNextPage(Map context) throws PageFlowException {
        //get the context data
        Object object = context.get(contextDataKey);
        
        //deal with exceptional content types
        if (object == null) {
            // A missing key and a key mapped to null both end here. The context is attached to the
            // exception.
            throw new PageFlowException("This raw content response handler refers to '" + contextDataKey + "', which does not exist in the context.", context);
        }
        // The value must implement Content. Any other type is rejected with its class named,
        // instead of failing on the cast.
        if (!(object instanceof Content)) {
            throw new PageFlowException("This raw content response handler refers to '" + contextDataKey + "', which is not an instance of com.ixtero.forms.api.Content (" + object.getClass() + 
                    ").\nThe context object referenced in the raw content response handler must implement the com.ixtero.forms.api.Content interface (XMLContent, XHTMLContent etc).", context);
        }
                
        // The content type is passed on as configured and may be null when the raw-content block
        // has no content-type element.
        return new RawContent((Content)context.get(contextDataKey), contentType);
    }
}
