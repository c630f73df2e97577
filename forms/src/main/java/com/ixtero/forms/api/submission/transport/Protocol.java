/*
 * Sends content over a comm layer connection and returns the reply; ProtocolFactory creates it and
 * ProtocolTransportConnection forwards each of its own calls here.
 */
package com.ixtero.forms.api.submission.transport;

import com.ixtero.forms.api.Content;

/**
 * A protocol spoken over a comm layer connection.
 */
public interface Protocol {

    public Content send(Content content) throws TransportException;

    public void close() throws TransportException;

    /**
     * Close the connection, suppressing any exceptions.
     */
    public void closeSilently();
}
