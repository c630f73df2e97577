/*
 * Lets the page-flow engine look up a page flow by id, failing with a ConfigurationException, and
 * fall back to one global response handler.
 */
package com.ixtero.forms.engine.pageflow;

import com.ixtero.forms.api.configuration.ConfigurationException;

/**
 * Supplies page flows by id, and the global default response handler used when a page flow has
 * no handler for a response code.
 */
public interface IPageFlowRepository {

    public PageFlow getPageFlow(String id) throws ConfigurationException;

    public ResponseHandler getDefaultResponseHandler();
}
