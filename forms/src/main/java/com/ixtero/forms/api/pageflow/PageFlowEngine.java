/*
 * Maps a page flow id and a response code, with a context map, to the next page, or throws
 * FormsException.
 */
package com.ixtero.forms.api.pageflow;

import com.ixtero.forms.api.FormsException;

import java.util.Map;

/**
 * Decides the next page from a page flow and a response code.
 */
public interface PageFlowEngine {

    public NextPage getNextPage(String pageFlowId, String responseCode, Map context) throws FormsException;
}
