/*
 * Connects as a TCP client, opening a new connection to the configured host and port each time one
 * is asked for. Host and port are read once from the parameter set at construction and never
 * change afterwards. The read timeout can be set later and applies to each connection made after
 * it is set. Each connection is handed its host, port and timeout when it is created.
 */
package com.ixtero.forms.engine.submission.commlayers;

import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.api.configuration.RequiredParameter;
import com.ixtero.forms.api.submission.transport.CommLayer;
import com.ixtero.forms.api.submission.transport.CommLayerConnection;
import com.ixtero.forms.api.submission.transport.TransportException;

/**
 * A CommLayer implementation that creates a client-side connection. That is, each new connection
 * connects to the configured host and port.
 */
public class TCPClientCommLayer implements CommLayer {
	/**
	 * Only the port is checked here. The host string is stored as given and is used first when a
	 * connection is made.
	 */
	public TCPClientCommLayer(ParameterSet parameters) throws ConfigurationException {
		super();

		this.host = parameters.getProperty(TCPClientCommLayer.hostParameter);
		try {
			// Only the number format is checked here. The range is left to Socket when a
			// connection is requested.
			this.port = Integer.parseInt(parameters.getProperty(TCPClientCommLayer.portParameter));
		}
		catch(NumberFormatException e) {
			// Text that is not an integer, such as "80a", an empty value, or null from
			// getProperty, all end here, because Integer.parseInt throws NumberFormatException for
			// each of them.
			throw new ConfigurationException("Configuration parameter 'port' must be a positive integer.", e);
		}
	}

	/** The required 'host' parameter. */
	private static final RequiredParameter hostParameter = new RequiredParameter("host");

	/** The required 'port' parameter. */
	private static final RequiredParameter portParameter = new RequiredParameter("port");

	/** The host. */
	private final String host;

	/** The port. */
	private final int port;

	/** The timeout to be applied to socket read operations. */
	private int communicationTimeout = 0;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixtero.forms.api.submission.transport.CommLayer#setCommunicationTimeout(int)
	 */
	public void setCommunicationTimeout(int timeout) {
		// Zero, the default, means reads wait without limit. The value applies only to
		// connections created after this call.
		this.communicationTimeout = timeout;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixtero.forms.api.submission.transport.CommLayer#getConnection()
	 */
	public CommLayerConnection getConnection() throws TransportException {
		// A new socket is connected on every call.
		return new ClientCommLayerConnection(host, port, communicationTimeout);
	}
}
