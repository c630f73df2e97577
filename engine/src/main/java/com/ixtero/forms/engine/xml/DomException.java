/*
 * Reports DOM and XPath failures as a FormsException, so callers that handle FormsException also
 * handle these.
 */
package com.ixtero.forms.engine.xml;

import com.ixtero.forms.api.FormsException;

/**
 * A failure working with a DOM node, such as an XPath that cannot be applied.
 */
public class DomException extends FormsException {

    public DomException(String message) {
        super(message);
    }

    public DomException(String message, Throwable cause) {
        super(message, cause);
    }
}
