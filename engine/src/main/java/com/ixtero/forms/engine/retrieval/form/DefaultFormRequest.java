package com.ixtero.forms.engine.retrieval.form;

import com.ixtero.forms.api.XMLContent;
import com.ixtero.forms.api.retrieval.FormRequest;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This is the default implementation of a request for a form. It provides
 * accessors to further information about the form required.
 */
public class DefaultFormRequest implements FormRequest {

    private final String formId;
    private final String workflowId;
    private final String retrievalId;
    private final String username;
    private final InetAddress source;
    /**
     * Both maps are copies made at construction, or new empty maps when null is passed. Later
     * changes to the caller's maps do not show here, and neither field is ever null.
     */
    private final Map contextProperties;
    private final Map requestData;
    private final String sessionId;

    /**
     * Creates a form retrieval request from specified client, originating from
     * specified ip, with the specified session id. The formId is the
     * identifier of the Form that this is a request for.
     * 
     * @param username
     *            the username of the requesting user
     * @param source
     *            the originating ip
     * @param sessionId
     *            the session identifier that the request came from
     * @param formId
     *            the id of the form in the form request
     * @param workflowId
     *            the id of the workflow the form is part of
     * @param retrievalId
     *            the retrieval identifier
     * @param contextProperties
     *            the context properties of the request
     * @param requestData
     *            the request data objects
     */
    public DefaultFormRequest(String username, InetAddress source, String sessionId, String formId, String workflowId,
            String retrievalId, Map contextProperties, Map requestData) {
        this.username = username;
        this.source = source;
        this.formId = formId;
        this.workflowId = workflowId;
        this.retrievalId = retrievalId;
        this.sessionId = sessionId;

        if (contextProperties == null) {
            this.contextProperties = new HashMap();
        } else {
            this.contextProperties = new HashMap(contextProperties);
        }

        if (requestData == null) {
            this.requestData = new HashMap();
        } else {
            this.requestData = new HashMap(requestData);
        }
    }

    /**
     * Creates a form retrieval request from specified client, from specified
     * ip, without a session id. The formId is the identifier of the Form that
     * this is a request for.
     * 
     * @param username
     *            the username of the requesting user
     * @param source
     *            the originating ip
     * @param formId
     *            the id of the form in the form request
     * @param workflowId
     *            the id of the workflow the form is part of
     * @param retrievalId
     *            the retrieval identifier
     * @param contextProperties
     *            the context properties of the request
     */
    public DefaultFormRequest(String username, InetAddress source, String formId, String workflowId,
            String retrievalId, Map contextProperties) {
        // Delegates with no session id and an empty request-data map.
        this(username, source, null, formId, workflowId, retrievalId, contextProperties, new HashMap());
    }

    /**
     * Variant for a single unnamed XML body, which is stored under the null key that
     * getRequestData() reads. HashMap allows a null key.
     */
    public DefaultFormRequest(String username, InetAddress source, String sessionId, String formId, String workflowId,
            String retrievalId, Map contextProperties, XMLContent requestData) {

        this.username = username;
        this.source = source;
        this.formId = formId;
        this.workflowId = workflowId;
        this.retrievalId = retrievalId;
        this.sessionId = sessionId;

        if (contextProperties == null) {
            this.contextProperties = new HashMap();
        } else {
            this.contextProperties = new HashMap(contextProperties);
        }

        this.requestData = new HashMap();
        // The entry is created even when requestData is null, so getRequestDataKeys() then holds
        // one null key mapped to null.
        this.requestData.put(null, requestData);
    }

    /**
     * Gets the identifier for the required form.
     * 
     * @return the requested form's id
     */
    @Override
    public String getFormId() {
        return this.formId;
    }

    /**
     * Gets the transformation identifier for the transformation to apply to
     * document on retrieval.
     * 
     * @return the transformation identifier for this form's document
     */
    @Override
    public String getRetrievalId() {
        return retrievalId;
    }

    /**
     * Gets the keys of the context properties in this request.
     * 
     * @return the request property keys
     */
    public Set getContextPropertyKeys() {
        return contextProperties.keySet();
    }

    /**
     * Gets a string representation of the value for the specified property key.
     * 
     * @param name
     *            the key of the property to return
     * @return the value of specified request property
     */
    public String getContextProperty(String name) {
        // A missing key gives null. For an array value only the first element is used: {"a", "b"}
        // gives "a". An empty array gives null, and so does a null first element, because its
        // NullPointerException is caught below.
        try {
            Object property = contextProperties.get(name);
            if (property == null) {
                return null;
            } else if (property instanceof Object[]) {
                if(((Object[]) property).length == 0) {
                    return null;
                }
                return ((Object[]) property)[0].toString();
            }
            return property.toString();
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Gets the value of the specified property.
     * 
     * @param key
     *            the key of the property to return
     * @return the value of specified request property
     */
    public Object getProperty(Object key) {
        // Returns the stored value as is, arrays included, unlike getContextProperty.
        return contextProperties.get(key);
    }

    /**
     * Gets the keys of the request data objects in this request.
     * 
     * @return the request data keys
     */
    public Set getRequestDataKeys() {
        return requestData.keySet();
    }

    /**
     * Gets the data from the request.
     * 
     * @return the request data object
     */
    public XMLContent getRequestData() {
        // Reads the null key set by the XMLContent constructor. With the Map constructors it is
        // null unless the caller's map had a null key. A value that is not XMLContent fails the
        // cast.
        return (XMLContent) requestData.get(null);
    }

    /**
     * Gets the specified data from the request.
     * 
     * @param key
     *            the key of the request data object
     * @return the request data object
     */
    public XMLContent getRequestData(String key) {
        // Values in the request-data map must be XMLContent, or this cast fails.
        return (XMLContent) requestData.get(key);
    }

    /**
     * Gets the name of the user making this form request.
     * 
     * @return requester's username
     */
    public String getUsername() {
        return username;
    }

    /**
     * Gets the IP address of the originator of this request.
     * 
     * @return requester's source address
     */
    public InetAddress getSource() {
        return source;
    }

    /**
     * The identifier of the session that this form was requested from.
     * 
     * @return the session identifier
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * The identifier of the workflow that the form is a part of.
     * 
     * @return the workflow identifier
     */
    public String getWorkflowId() {
        return workflowId;
    }

}
