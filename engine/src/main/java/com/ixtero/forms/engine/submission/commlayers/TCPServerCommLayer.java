/*
 * Opens server-side connections on a configured port. The constructor reads the port once, and
 * getConnection then binds a new ServerSocket on each call. It applies the current communication
 * timeout to both the accept and the accepted socket, then waits for one client. The resulting
 * ServerCommLayerConnection also owns the listening socket and closes it on close.
 */
package com.ixtero.forms.engine.submission.commlayers;

import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.api.configuration.RequiredParameter;
import com.ixtero.forms.api.submission.transport.CommLayer;
import com.ixtero.forms.api.submission.transport.CommLayerConnection;
import com.ixtero.forms.api.submission.transport.TransportException;
import com.ixtero.forms.api.submission.transport.TransportTimeoutException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.SocketException;

/**
 * A CommLayer implementation that creates a server-side connection. That is, a new connection will only be created when a client
 * connects to the server.
 */
public class TCPServerCommLayer implements CommLayer {
	public TCPServerCommLayer(ParameterSet parameters) throws ConfigurationException {
		super();
		
		try {
			// A missing or non-numeric value, such as "80a", makes parseInt throw
			// NumberFormatException, which is reported as ConfigurationException.
			this.port = Integer.parseInt(parameters.getProperty(TCPServerCommLayer.portParameter));
		}
		catch(NumberFormatException e) {
			throw new ConfigurationException("Configuration parameter 'port' must be a positive integer.", e);
		}
	}

	/** The required 'port' parameter. */
	private static final RequiredParameter portParameter = new RequiredParameter("port");

	/** The port. */
	private final int port;

	/** The timeout to be applied to socket read/accept operations. */
	private int communicationTimeout = 0;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixtero.forms.api.submission.transport.CommLayer#setCommunicationTimeout(int)
	 */
	public void setCommunicationTimeout(int timeout) {
		// Each later getConnection call reads this value, so it affects only connections opened
		// after it is set; 0 means wait indefinitely.
		this.communicationTimeout = timeout;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixtero.forms.api.submission.transport.CommLayer#getConnection()
	 */
	public CommLayerConnection getConnection() throws TransportException {
		try {
			// Binding fails with an IOException, wrapped as TransportException, if the port is
			// already in use, for instance while an earlier connection from this layer has not yet
			// been closed.
			ServerSocket serverSocket = new ServerSocket(port);

			try {
				serverSocket.setSoTimeout(communicationTimeout);
			} catch (SocketException e) {
				throw new TransportException("Error setting server socket accept timeout.", e);
			}

			// Blocks in accept until a client connects or the timeout runs out; on any accept
			// failure that constructor closes the server socket before throwing.
			return new ServerCommLayerConnection(serverSocket, communicationTimeout);
		} catch (InterruptedIOException e) {
			throw new TransportTimeoutException("Timeout occurred waiting for new connection on socket.", e);
		} catch (IOException e) {
			throw new TransportException("IO error occurred getting new connection on socket.", e);
		}
	}
	
	public static boolean toggled = false;
}
