/*
 * Builds the server-side transport by pairing the minimum LLP protocol factory with a TCP server
 * comm layer. It takes the timeout handling from the client transport.
 */
package com.ixtero.forms.engine.submission.transports;

import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.api.submission.transport.ProtocolCommLayerTransport;
import com.ixtero.forms.engine.submission.commlayers.TCPServerCommLayer;
import com.ixtero.forms.engine.submission.protocols.MinimumLLPProtocolFactory;

/**
 * A transport that waits for a client to connect on the 'port' parameter and exchanges messages
 * with it, framed by the minimum lower layer protocol.
 * 
 */
public class MinimumLLPTCPServerTransport extends ProtocolCommLayerTransport
{
	/**
	 * Constructs a new MinimumLLPTCPServerTransport.
	 * 
	 * @param inConfiguration The configuration for this object
	 * 
	 * @throws ConfigurationException If a required parameter is missing or a number is invalid.
	 */
	public MinimumLLPTCPServerTransport(final ParameterSet inConfiguration) throws ConfigurationException
	{
		// Reusing the client's helper means the 'timeout' parameter, its default and its error
		// message are the same for both transports.
		super(new MinimumLLPProtocolFactory(inConfiguration), MinimumLLPTCPClientTransport.setTimeout(new TCPServerCommLayer(inConfiguration), inConfiguration));
	}
}
