/*
 * Implements FormRequestFactory by passing every argument unchanged to the matching
 * DefaultFormRequest constructor. The factory has no fields, so every call builds a fresh request
 * from its arguments alone.
 */
package com.ixtero.forms.engine.retrieval.form;

import com.ixtero.forms.api.XMLContent;
import com.ixtero.forms.api.retrieval.FormRequest;
import com.ixtero.forms.api.retrieval.FormRequestFactory;

import java.net.InetAddress;
import java.util.Map;

/**
 * Creates {@link DefaultFormRequest}s, one method for each of its constructors.
 */
public class DefaultFormRequestFactory implements FormRequestFactory {

    @Override
    public FormRequest createFormRequest(String username, InetAddress source, String sessionId, String formId,
            String workflowId, String retrievalId, Map contextProperties, Map requestData) {
        // This overload takes a session id and request data as a Map.
        return new DefaultFormRequest(username, source, sessionId, formId, workflowId, retrievalId,
                contextProperties, requestData);
    }

    @Override
    public FormRequest createFormRequest(String username, InetAddress source, String formId, String workflowId,
            String retrievalId, Map contextProperties) {
        // This overload takes neither a session id nor request data; what the request holds for
        // them is decided by DefaultFormRequest.
        return new DefaultFormRequest(username, source, formId, workflowId, retrievalId, contextProperties);
    }

    @Override
    public FormRequest createFormRequest(String username, InetAddress source, String sessionId, String formId,
            String workflowId, String retrievalId, Map contextProperties, XMLContent requestData) {
        // Same arguments as the first overload, but request data as XMLContent. The compiler picks
        // between the two by the static type of the last argument, so an untyped null there needs
        // a cast.
        return new DefaultFormRequest(username, source, sessionId, formId, workflowId, retrievalId,
                contextProperties, requestData);
    }
}
