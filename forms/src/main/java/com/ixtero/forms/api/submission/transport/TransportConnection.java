/*
 * Sends content and returns the reply content; close reports a failure as TransportException,
 * while closeSilently swallows it, and ProtocolTransportConnection implements both by forwarding
 * to a Protocol.
 */
package com.ixtero.forms.api.submission.transport;

import com.ixtero.forms.api.Content;

/**
 * A connection over a transport: sends content and returns the reply.
 */
public interface TransportConnection {

    public Content send(Content content) throws TransportException;

    public void close() throws TransportException;

    /**
     * Close the connection, suppressing any exceptions.
     */
    public void closeSilently();
}
