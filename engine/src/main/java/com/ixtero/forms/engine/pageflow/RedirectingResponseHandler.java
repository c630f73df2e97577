/*
 * Answers every page-flow decision with a redirect to one fixed URL.
 */
package com.ixtero.forms.engine.pageflow;

import com.ixtero.forms.api.pageflow.NextPage;
import com.ixtero.forms.api.pageflow.PageFlowException;
import com.ixtero.forms.engine.pageflow.nextpage.Redirection;

import java.util.Map;

/**
 * RedirectingResponseHandler sends the user to the configured URL, whatever the context holds.
 */
public class RedirectingResponseHandler implements ResponseHandler {

    private final String url;

    public RedirectingResponseHandler(String url) {
        this.url = url;
    }

    @Override
    public NextPage getNextPage(Map context) throws PageFlowException {
        // The context is ignored; a new Redirection to the same URL is made on each call, even
        // when the URL is null.
        return new Redirection(url);
    }
}
