/*
 * A TransportException for timeouts, so a catch block can handle a timeout apart from other
 * transport failures.
 */
package com.ixtero.forms.api.submission.transport;

/**
 * A transport operation that timed out.
 */
public class TransportTimeoutException extends TransportException {

    public TransportTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
