/*
 * Hands out TransportConnections, each of which sends content and returns the reply.
 */
package com.ixtero.forms.api.submission.transport;

/**
 * A means of sending content somewhere.
 */
public interface Transport {

    public TransportConnection getConnection() throws TransportException;
}
