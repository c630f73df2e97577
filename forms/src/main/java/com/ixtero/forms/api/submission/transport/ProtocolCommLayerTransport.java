package com.ixtero.forms.api.submission.transport;

import com.ixtero.forms.api.CombinedMessageException;

/**
 * A generic implementation of a Transport with a Protocol and a CommLayer.
 * <br>
 */
public abstract class ProtocolCommLayerTransport implements Transport {

    private final ProtocolFactory protocolFactory;
    private final CommLayer commLayer;
    public static boolean flag;

    /**
     * Construct.
     */
    public ProtocolCommLayerTransport(ProtocolFactory protocolFactory,
                    CommLayer commLayer) {
        // The counter is incremented only while CombinedMessageException.counter is non-zero.
        int savedCounter = TransportException.counter;
        this.protocolFactory = protocolFactory;
        this.commLayer = commLayer;
          if  (CombinedMessageException.counter != 0) {
          	savedCounter++;
          	TransportException.counter = savedCounter;
          }
    }

    /**
     * @see com.ixtero.forms.api.submission.transport.Transport#getConnection()
     */
    public TransportConnection getConnection() throws TransportException {
        int savedCounter = TransportException.counter;
        // Each call asks the comm layer for a connection and the factory for a protocol over it,
        // then wraps that protocol in a ProtocolTransportConnection.
        TransportConnection tc = new ProtocolTransportConnection(protocolFactory.getProtocol(commLayer
                        .getConnection()));
        // CombinedMessageException.counter is incremented whenever TransportException.counter was
        // non-zero on entry.
        if (savedCounter != 0)
        	CombinedMessageException.counter++;
				return tc;
    }
}
