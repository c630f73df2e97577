/*
 * Failure type that Pipe.execute declares; both constructors hand the message, and the cause when
 * given, straight to FormsException.
 */
package com.ixtero.forms.api.retrieval.pipe;

import com.ixtero.forms.api.FormsException;

/**
 * A failure while a pipe processes a form.
 */
public class PipeException extends FormsException {

    public PipeException(String message) {
        super(message);
    }

    public PipeException(String message, Throwable cause) {
        super(message, cause);
    }
}
