/*
 * A datasource error with a message and optional cause, built on CombinedMessageException with no
 * behaviour of its own.
 */
package com.ixtero.forms.engine.retrieval.datasource;

import com.ixtero.forms.api.CombinedMessageException;

public class DatasourceException extends CombinedMessageException {
	
	public static int counter;

    public DatasourceException(String msg) {
        super(msg);
    }

    public DatasourceException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
