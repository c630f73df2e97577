package com.ixtero.forms.engine.pageflow;

import com.ixtero.forms.api.FormsException;
import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.pageflow.NextPage;
import com.ixtero.forms.api.pageflow.PageFlowEngine;
import com.ixtero.forms.api.pageflow.PageFlowException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * QFormsPageFlowEngine is the core class used within the Qforms Pageflow engine to determine which 
 * page should be delivered next.
 * <p>
 * Implements the PageFlowEngine API.
 * It is used to identify the next page for a given workflow.
 * <p>
 * resolvePageFlow() is used to look up the relevant PageFlow object
 * for the specific page.
 * <p>
 * getNextPage() selects the response handler of the pageflow for the response code
 * and uses it to determine the next page to deliver to the user.
 */
public class QFormsPageFlowEngine implements PageFlowEngine {

    private static final Logger log = LogManager.getLogger(QFormsPageFlowEngine.class);
    
    private final ResponseHandler globalDefaultHandler;
    
    final PageFlowRepository pageFlowRepository;

    public QFormsPageFlowEngine(PageFlowRepository repository, Map pageFlowCache) throws ConfigurationException {
        // set variables to include the page flow repository
        this.pageFlowRepository = repository;
        // The global default is captured once. A later setDefaultResponseHandler on the repository
        // does not reach this engine.
        this.globalDefaultHandler = repository.getDefaultResponseHandler();
        
        // Preloads the supplied page flows into the repository cache, keyed by id. A null map
        // preloads nothing.
        this.cachePageFlows(pageFlowCache);
    }
    
    private void cachePageFlows(Map pageFlowCache) {
        if (pageFlowCache != null) {
            for (Iterator it = pageFlowCache.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry)it.next();
                
                String id = (String)entry.getKey();
                PageFlow pageFlow = (PageFlow)entry.getValue();
                
                this.pageFlowRepository.addToCache(id, pageFlow);
            }
        }
    }
    
    /*
     * getNextPage() determines the next page in the pageflow and returns it
     * 
     *  @param String pageFlowId
     *  @param String responseCode
     *  @param Map context
     *  @return NextPage newPage
     */
    public NextPage getNextPage(String pageFlowId, String responseCode, Map context) throws FormsException {
        PageFlow pageFlow = this.resolvePageFlow(pageFlowId);
        // get the response handler associated with the context
        Map newContext = new HashMap(context);
        newContext.put("submission-response-code", responseCode);

        NextPage newPage;
        
        // Lookup order is the handler for the exact code, then the page-flow default under the
        // null key, then the global default. A null code is already matched against the default by
        // the first check, so the second check requires a non-null code.
        resolve: {
            // configure the response handler which depends on the workflow response code
            if (pageFlow.hasResponseHandler(responseCode)) {
                newPage = pageFlow.getResponseHandler(responseCode).getNextPage(newContext);
                break resolve;
            }
            // has a null configured response handler (default pageflow)
            if (responseCode != null && pageFlow.hasResponseHandler(null)) {
                log.debug("No handler defined for response code '" + responseCode + "', using default for pageflow.");
                newPage = pageFlow.getResponseHandler(null).getNextPage(newContext);
                break resolve;
            }
            log.debug("No handler defined, and no pageflow default present, using global default handler");
            newPage = this.globalDefaultHandler.getNextPage(newContext);
        }
        
        log.info("Next page is " + newPage);

        return newPage;
    }
    
    /*
     * Resolves the page flow for the given id
     */
    private PageFlow resolvePageFlow(String pageFlowId) throws PageFlowException {
        PageFlow pageFlow;
        // A null id uses the empty page flow, so every response code ends at the global default
        // handler.
        if (pageFlowId == null) {
            // if no page flow resolvable, return with a null page flow element.
            log.debug("Null pageflowId, using empty page flow");
            pageFlow = PageFlow.nullPageFlow();
        }
        else {
            // Configuration failures reach callers as PageFlowException, which getNextPage
            // declares.
            try {
            	// The configuration repository holds the pageFlows
                pageFlow = this.pageFlowRepository.getPageFlow(pageFlowId);
                log.debug("Using " + pageFlow);
            }
            catch (ConfigurationException e) {
                //if failure reading config, throw the exception
                throw new PageFlowException("There was a problem loading a page flow configuration.");
            }
        }
    
        return pageFlow;
    }
}
