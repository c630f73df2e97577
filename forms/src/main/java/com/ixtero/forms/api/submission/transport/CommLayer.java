/*
 * Source of CommLayerConnections beneath a protocol; call setCommunicationTimeout before
 * getConnection, since the timeout applies only to connections made afterwards.
 */
package com.ixtero.forms.api.submission.transport;

/**
 * The communication layer beneath a protocol: hands out byte connections.
 */
public interface CommLayer {

    public CommLayerConnection getConnection() throws TransportException;

    /**
     * The timeout in milliseconds for connections made after this call; zero means no limit.
     */
    public void setCommunicationTimeout(int timeout);
}
