package com.ixtero.forms.engine.pageflow;

import com.ixtero.forms.api.configuration.Configuration;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides configuration for page-flow processing on the completion of a submission workflow.
 * <p>
 * In particular, this object describes which page should be requested next, based on the response
 * code of the completed workflow in context. Usually, the next page will be a XHTML page served by
 * some web application, but this need not be the case.
 * </p>
 */
public class PageFlow implements Configuration, Serializable {
    
    /**
     * This shared instance has no id and no handlers, so every lookup on it misses and the engine
     * falls through to its global default.
     */
    private static PageFlow nullPageFlow = new PageFlow(null, new HashMap());
    
    public static PageFlow nullPageFlow() {
        return nullPageFlow;
    }
    
    private final String id;
    private final Map responseHandlers;
    
    public PageFlow(String id, Map responseHandlers) {
        this.id = id;
        // The map is copied here and only exposed read-only, so the handler set cannot change
        // after construction.
        this.responseHandlers = new HashMap(responseHandlers);
    }
        
    /* (non-Javadoc)
     * @see com.ixtero.forms.api.configuration.Configuration#getId()
     */
    @Override
    public String getId() {
        return this.id;
    }
    
    /**
     * A null response code selects the page-flow default, which the loader stores under the null
     * key. Returns null when nothing is registered for the code.
     */
    public ResponseHandler getResponseHandler(String responseCode) {
        return (ResponseHandler)this.responseHandlers.get(responseCode);
    }    
    
    public boolean hasResponseHandler(String responseCode) {
        return this.responseHandlers.containsKey(responseCode);
    }
    
    public Map getResponseHandlers() {
        return Collections.unmodifiableMap(this.responseHandlers);
    }
    
    @Override
    public String toString() {
        return "PageFlow " + this.id + "(" + this.responseHandlers + ")";
    }   
    
    public static int flag = 0;
    
}
