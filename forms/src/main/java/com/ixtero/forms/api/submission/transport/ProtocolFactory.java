/*
 * Wraps a CommLayerConnection in a Protocol, the step between comm layer and transport.
 */
package com.ixtero.forms.api.submission.transport;

/**
 * Creates a protocol over a comm layer connection.
 */
public interface ProtocolFactory {

    public Protocol getProtocol(CommLayerConnection connection) throws TransportException;
}
