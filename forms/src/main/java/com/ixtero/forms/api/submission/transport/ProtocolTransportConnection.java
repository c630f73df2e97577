/*
 * Adapts a Protocol to TransportConnection by forwarding send, close and closeSilently to it
 * unchanged, so replies and TransportExceptions pass straight through; it keeps no state beyond
 * the protocol and is visible only inside this package.
 */
package com.ixtero.forms.api.submission.transport;

import com.ixtero.forms.api.Content;

/**
 * The transport connection of a ProtocolCommLayerTransport: each call goes to its protocol.
 */
class ProtocolTransportConnection implements TransportConnection {

    private final Protocol protocol;

    ProtocolTransportConnection(Protocol protocol) {
        this.protocol = protocol;
    }

    public Content send(Content content) throws TransportException {
        return protocol.send(content);
    }

    public void close() throws TransportException {
        protocol.close();
    }

    public void closeSilently() {
        protocol.closeSilently();
    }
}
