/*
 * Turns a page-flow XML element into a PageFlow whose handlers are keyed by response code. Both
 * load overloads collect the response-handler children into a map and reject duplicate codes. They
 * then store an optional default child under the null key, which the engine uses as the page
 * flow's fallback. loadResponseHandler picks the handler kind by checking child elements in a
 * fixed order, and each kind has its own small builder.
 */
package com.ixtero.forms.engine.pageflow;

import com.ixtero.forms.api.configuration.Configuration;
import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.engine.configuration.ConfigurationLoader;
import com.ixtero.forms.engine.configuration.ConfigurationLoaderUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * Implements the Configuration Loader which is used to parse the pageflow configuration into an object
 * representation of it.
 */
public class PageFlowLoader implements ConfigurationLoader {
    
    /* (non-Javadoc)
     * @see com.ixtero.forms.engine.configuration.ConfigurationLoader#load(org.jdom2.Element, org.jdom2.Namespace)
     */
    @Override
    public Configuration load(Element element, Namespace namespace)  throws ConfigurationException {
        
        String id = element.getAttributeValue("id");
        // The id comes from the element's own id attribute. The other overload takes the id from
        // its caller instead.
        Map responseHandlers = this.loadResponseHandlers(element.getChildren("response-handler", namespace), namespace);
        
        Element defaultHandler = element.getChild("default", namespace);
        if (defaultHandler != null) {
            // HashMap accepts a null key. A response-handler without a response-code attribute
            // also lands under null, so a default element silently replaces it.
            responseHandlers.put(null, this.loadResponseHandler(defaultHandler, namespace));
        }
        
        return new PageFlow(id, responseHandlers);
    }
    
    @Override
    public Configuration load(String id, Element element, Namespace namespace) throws ConfigurationException {
        // Same steps as the first overload, except the id is supplied by the caller and the
        // element's id attribute is ignored.
        Map responseHandlers = this.loadResponseHandlers(element.getChildren("response-handler", namespace), namespace);
        
        Element defaultHandler = element.getChild("default", namespace);
        if (defaultHandler != null) {
            responseHandlers.put(null, this.loadResponseHandler(defaultHandler, namespace));
        }
        
        return new PageFlow(id, responseHandlers);        
    }
    
    /**
     * Creates the list of response handlers for a PageFlow configuration from the provided XML
     * list.
     */
    private Map loadResponseHandlers(List list, Namespace namespace) throws ConfigurationException {
        Map output = new HashMap();
        for (Iterator it = list.iterator(); it.hasNext();) {
            Element handlerElement = (Element)it.next();
            ResponseHandler handler = this.loadResponseHandler(handlerElement, namespace);
            // JDOM returns null for a missing attribute, so an uncoded handler is keyed by null.
            String responseCode = handlerElement.getAttributeValue("response-code");
            // Two handlers with the same code fail the load. This includes two handlers that both
            // lack response-code, since both are keyed by null.
            if (output.containsKey(responseCode)) {
                throw new ConfigurationException("Cannot have multiple handlers for the same response code: '" + responseCode + "'.");
            }
            output.put(responseCode, handler);
        }
        
        return output;
    }
    
    /**
     * Public because PageFlowRepository also uses it to build the engine-wide default handler. The
     * first matching child wins, in the order raw-content, redirect, forward, form-request. For
     * example, an element holding both redirect and forward yields a redirecting handler.
     */
    public ResponseHandler loadResponseHandler(Element handlerElement, Namespace namespace) throws ConfigurationException {
        Element rawElement = handlerElement.getChild("raw-content", namespace);
        if (rawElement != null) {
            return this.loadRawContentHandler(rawElement, namespace);
        }
        
        Element redirect = handlerElement.getChild("redirect", namespace);
        if (redirect != null) {
            return this.loadRedirectHandler(redirect, namespace);
        }
        
        Element forward = handlerElement.getChild("forward", namespace);
        if (forward != null) {
            return this.loadForwardHandler(forward, namespace);
        }
        
        Element formRequest = handlerElement.getChild("form-request", namespace);
        if (formRequest != null) {
            return this.loadFormRequestHandler(formRequest, namespace);
        }
        
        // None of the four known children was present. The message lists the children that were
        // found.
        throw new ConfigurationException("Unrecognised response handler : " + handlerElement.getChildren());
    }
    
    private ResponseHandler loadRawContentHandler(Element element, Namespace namespace) throws ConfigurationException {
        String contextKey = ConfigurationLoaderUtils.getChildText(element, "context-data", namespace);
        // Read with JDOM's own getChildText, so a missing content-type element yields null rather
        // than going through the utility used for context-data.
        String contentType = element.getChildText("content-type", namespace);
        
        return new RawContentResponseHandler(contextKey, contentType);
    }
    
    private RedirectingResponseHandler loadRedirectHandler(Element element, Namespace namespace) throws ConfigurationException {
        String url = ConfigurationLoaderUtils.getChildText(element, "url", namespace);
        return new RedirectingResponseHandler(url);
    }
    
    private ForwardingResponseHandler loadForwardHandler(Element element, Namespace namespace) throws ConfigurationException {
        String url = ConfigurationLoaderUtils.getChildText(element, "url", namespace);
        return new ForwardingResponseHandler(url);
    }
    
    private FormRequestingResponseHandler loadFormRequestHandler(Element element, Namespace namespace) throws ConfigurationException {
        // JDOM's getChildText gives null when workflow-id is absent.
        String workflowId = element.getChildText("workflow-id", namespace);
        
        // Literal values are passed on as a ParameterSet. Context-parameters are reduced to a
        // plain map from parameter name to context key.
        ParameterSet literalParameters = ConfigurationLoaderUtils.getParameterSet(element.getChild("literal-parameters", namespace), namespace);        
        ParameterSet mappedParameters = ConfigurationLoaderUtils.getParameterSet(element.getChild("context-parameters", namespace), namespace);
        
        // The handler copies this map, so the ParameterSet's map is not shared with it afterwards.
        return new FormRequestingResponseHandler(workflowId, mappedParameters.map(), literalParameters);
    }
    
}
