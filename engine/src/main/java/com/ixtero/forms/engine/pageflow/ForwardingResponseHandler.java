/*
 * Answers every page-flow decision with a forward to one fixed URL.
 */
package com.ixtero.forms.engine.pageflow;

import com.ixtero.forms.api.pageflow.NextPage;
import com.ixtero.forms.api.pageflow.PageFlowException;
import com.ixtero.forms.engine.pageflow.nextpage.Forward;

import java.util.Map;

/**
 * ForwardingResponseHandler forwards the request to the configured URL, whatever the context
 * holds.
 */
public class ForwardingResponseHandler implements ResponseHandler {

    private final String url;

    public ForwardingResponseHandler(String url) {
        this.url = url;
    }

    @Override
    public NextPage getNextPage(Map context) throws PageFlowException {
        // The context is ignored and a new Forward is made on each call, so every response gives
        // the same target.
        return new Forward(url);
    }
}
