/*
 * Maps a page-flow context to a NextPage result, such as a Forward or a Redirection.
 */
package com.ixtero.forms.engine.pageflow;

import com.ixtero.forms.api.pageflow.NextPage;
import com.ixtero.forms.api.pageflow.PageFlowException;

import java.io.Serializable;
import java.util.Map;

/**
 * Decides the next page from the page-flow context. Handlers are held by PageFlows, which are
 * cached, so they are Serializable.
 */
public interface ResponseHandler extends Serializable {

    public NextPage getNextPage(Map context) throws PageFlowException;
}
