package com.ixtero.forms.api.retrieval;

import com.ixtero.forms.api.XMLContent;

import java.net.InetAddress;
import java.util.Map;

/**
 * Creates form requests.
 */
public interface FormRequestFactory
{
    /**
     * A request with a session id and named request data.
     */
    public FormRequest createFormRequest( String username, InetAddress source, String sessionId, String formId,
            String workflowId, String retrievalId, Map contextProperties, Map requestData );

    /**
     * A request without a session id or request data.
     */
    public FormRequest createFormRequest( String username, InetAddress source, String formId, String workflowId,
            String retrievalId, Map contextProperties );

    /**
     * A request with a session id and a single unnamed XML body.
     */
    public FormRequest createFormRequest( String username, InetAddress source, String sessionId, String formId,
            String workflowId, String retrievalId, Map contextProperties, XMLContent requestData );
}
