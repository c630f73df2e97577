/*
 * Builds a client-side transport by pairing a minimum LLP protocol factory with a TCP client comm
 * layer. The protocol factory and the comm layer are both configured from the same parameter set.
 * The 'timeout' parameter is applied to the comm layer before it is handed to the superclass. The
 * static helper that applies it is shared with the server transport, so both transports read
 * 'timeout' in the same way.
 */
package com.ixtero.forms.engine.submission.transports;

import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.Parameter;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.api.submission.transport.CommLayer;
import com.ixtero.forms.api.submission.transport.ProtocolCommLayerTransport;
import com.ixtero.forms.engine.submission.commlayers.TCPClientCommLayer;
import com.ixtero.forms.engine.submission.protocols.MinimumLLPProtocolFactory;

/**
 * A transport that connects to a remote server ('host' and 'port' parameters) and exchanges
 * messages framed by the minimum lower layer protocol.
 * 
 */
public class MinimumLLPTCPClientTransport extends ProtocolCommLayerTransport
{
	/** The configuration parameter for the read timeout in milliseconds; zero waits without limit. */
	static final Parameter TIMEOUT = new Parameter("timeout", "0");

	/**
	 * Constructs a new MinimumLLPTCPClientTransport.
	 * 
	 * @param inConfiguration The configuration for this object
	 * 
	 * @throws ConfigurationException If a required parameter is missing or a number is invalid.
	 */
	public MinimumLLPTCPClientTransport(final ParameterSet inConfiguration) throws ConfigurationException
	{
		// Because the super call must be the first statement, the timeout is applied through a
		// static helper that returns the comm layer it was given.
		super(new MinimumLLPProtocolFactory(inConfiguration), setTimeout(new TCPClientCommLayer(inConfiguration), inConfiguration));
	}

	/**
	 * Applies the 'timeout' parameter to the comm layer and returns it.
	 */
	static CommLayer setTimeout(final CommLayer inCommLayer, final ParameterSet inConfiguration) throws ConfigurationException
	{
		try
		{
			// A value that is not an integer throws here. Numbers that do parse, including
			// negative ones, go straight to the comm layer.
			inCommLayer.setCommunicationTimeout(Integer.parseInt(inConfiguration.getProperty(TIMEOUT)));
		}
		catch (NumberFormatException error)
		{
			throw new ConfigurationException("Configuration parameter 'timeout' must be a positive integer.", error);
		}
		// Returns the same instance it received, so the helper can be nested in a constructor's
		// super arguments.
		return inCommLayer;
	}
}
