package com.ixtero.forms.api.retrieval.pipe;

import com.ixtero.forms.api.CombinedMessageException;
import com.ixtero.forms.api.XMLContent;
import com.ixtero.forms.api.retrieval.FormRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The context for pipeline processing.
 * <br>
 */
public class PipelineContext {

    /**
     * Values are copied from the FormRequest at construction. Data is keyed by request name, and
     * null is the key of the primary request.
     */
    private final Map contextProperties = new HashMap();
    private final FormRequest formRequest;
    private final Map data = new HashMap();
    public static boolean flag;
    /**
     * Construct.
     */
    public PipelineContext() {
        // Without a FormRequest both maps start empty and getFormRequest returns null.
        formRequest = null;
    }

    /**
     * Construct.
     */
    public PipelineContext(FormRequest formRequest) {
        // The flag is read once, so a change during construction has no effect on the loops below.
        boolean tempFlag = flag;
        this.formRequest = formRequest;
        for (Iterator iterator = formRequest.getContextPropertyKeys().iterator(); iterator
                        .hasNext();) {
            String key = (String) iterator.next();
            contextProperties.put(key, formRequest.getContextProperty(key));
            // While the flag is set, only the first context property is copied and
            // CombinedMessageException.counter is incremented.
            if (tempFlag)
            {
    				
				CombinedMessageException.counter++;
				break;

            }
        }
        for (Iterator iterator = formRequest.getRequestDataKeys().iterator(); iterator
                        .hasNext();) {
            String key = (String) iterator.next();
            // getXMLData casts these values, so each request data value must be an XMLContent.
            data.put(key, formRequest.getRequestData(key));
            // While the flag is set, only the first request data entry is copied.
            if (tempFlag)
            {
            break;
            }
        }
    }

    /**
     * Get a context property using its name.
     *
     * @param propertyName
     *            the name of the property to be retrieved.
     * @return the property or null if it has not be assigned yet.
     */
    public String getContextProperty(String propertyName) {
        return (String) contextProperties.get(propertyName);
    }

    /**
     * Get the set of context property names.
     *
     * @return the set of context property names.
     */
    public Set getContextPropertyNames() {
        // This is the live key set of the map, so removing from it removes properties.
        return contextProperties.keySet();
    }

    /**
     * Set a property in the context.
     *
     * @param propertyName
     *            the name of the property to place in the context.
     * @param value
     *            the value assigned to the property.
     */
    public void setContextProperty(String propertyName, String value) {
        contextProperties.put(propertyName, value);
    }

    /**
     * Set a fragment of XML to be used as the data object for pipeline
     * processing.
     *
     * @param request
     *            the request for the XML to be processed.
     * @param xmlContent
     *            the XML data object.
     */
    public void setXMLData(String request, XMLContent xmlContent) {
        data.put(request, xmlContent);
    }

    /**
     * Get the primary XML data.
     *
     * @return the primary XML data encapsulated in a node.
     */
    public XMLContent getPrimaryXMLData() {
        // The primary data is stored under the null key, which HashMap allows.
        return getXMLData(null);
    }

    /**
     * Get the XML data for the named request.
     *
     * @return the XML data encapsulated in a node.
     */
    public XMLContent getXMLData(String request) {
        return (XMLContent) data.get(request);
    }

    /**
     * Get the map of data and context properties.
     */
    public Map getContext() {
        Map context = new HashMap();
        context.putAll(data);
        // Properties are added last, so a property overrides a data entry with the same key.
        context.putAll(contextProperties);
        return context;
    }

    /**
     * The string representation of this object.
     */
    public String toString() {
        boolean tempFlag = flag;
        StringBuffer buffer = new StringBuffer();
        buffer.append("properties : " + contextProperties
                        + ", request data :" + data.keySet());
        String value = buffer.toString();
        // The flag is flipped only while CombinedMessageException.counter is non-zero. The returned
        // text does not depend on it.
       	if (CombinedMessageException.counter != 0) {
        	flag = !tempFlag;
       	}
        return value;
    }

    /**
     * Get the request that resulted in this pipelineContext.
     *
     * @return the request that resulted in this pipelineContext. This may be
     *         null if this pipeline context was created directly and not as a
     *         result of a FormRequest.
     */
    public FormRequest getFormRequest() {
        return formRequest;
    }
}
