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
        // The counter is incremented only while CombinedMessageException.b is non-zero.
        int tempFlag = TransportException.counter;
        this.protocolFactory = protocolFactory;
        this.commLayer = commLayer;
          if  (CombinedMessageException.b != 0) {
          	tempFlag++;
          	TransportException.counter = tempFlag;
          }
    }

    /**
     * @see com.ixtero.forms.api.submission.transport.Transport#getConnection()
     */
    public TransportConnection getConnection() throws TransportException {
        int tempFlag = TransportException.counter;
        // Each call asks the comm layer for a connection and the factory for a protocol over it,
        // then wraps that protocol in a.
        TransportConnection tc = new a(protocolFactory.getProtocol(commLayer
                        .getConnection()));
        // b is incremented whenever counter was non-zero on entry.
        if (tempFlag != 0)
        	CombinedMessageException.b++;
				return tc;
    }
}
