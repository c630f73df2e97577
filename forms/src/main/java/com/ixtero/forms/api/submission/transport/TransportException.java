package com.ixtero.forms.api.submission.transport;

import com.ixtero.forms.api.CombinedMessageException;

/**
 * An exception that occurs when sending some data over some transport.
 */
public class TransportException extends CombinedMessageException {

		/**
		 * A static counter shared across threads, without synchronisation, and updated by
		 * ProtocolCommLayerTransport.
		 */
		public static int counter;

    public TransportException(String message) {
        super(message);

    }

    public TransportException(String message, Throwable cause) {
        super(message, cause);

    }

	

}
