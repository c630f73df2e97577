package com.ixtero.forms.engine.submission.commlayers;

import com.ixtero.forms.api.submission.transport.CommLayerConnection;
import com.ixtero.forms.api.submission.transport.TransportException;
import com.ixtero.forms.api.submission.transport.TransportTimeoutException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A CommLayerConnection implementation when we are the server (i.e. when a client connects to us).
 * 
 * @see com.ixtero.forms.api.submission.transport.CommLayerConnection
 */
class ServerCommLayerConnection implements CommLayerConnection {
	/**
	 * Blocks in accept() until a client connects or the accept timeout on the server socket
	 * expires. The connection owns the server socket: it is closed here on failure and by close()
	 * otherwise, so each instance serves exactly one client.
	 */
	public ServerCommLayerConnection(ServerSocket serverSocket, int timeout) throws TransportException {
		super();

		try {
			this.serverSocket = serverSocket;

			this.clientSocket = this.serverSocket.accept();
			// The same timeout is applied to reads on the accepted socket. Zero means no limit.
			this.clientSocket.setSoTimeout(timeout);

			this.input = this.clientSocket.getInputStream();
			this.output = this.clientSocket.getOutputStream();
		} catch (IOException e) {
			// Release the port so that a later connection attempt can bind it again
			try {
				serverSocket.close();
			} catch (IOException closeException) {
				// The original error is reported below
			}
			// Every failure here, including an accept timeout, is reported as TransportException.
			throw new TransportException("IO error accepting connection.", e);
		}
	}

	/** The socket to listen for a client connection on. */
	private final ServerSocket serverSocket;

	/** The client socket. */
	private final Socket clientSocket;

	/** The input stream to read data from the client. */
	private final InputStream input;

	/** The output stream to write data to the client. */
	private final OutputStream output;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixtero.forms.api.submission.transport.CommLayerConnection#close()
	 */
	public void close() throws TransportException {
		try {
			// Close order is streams, client socket, then server socket. A failure at one stage
			// throws before the later stages run.
			this.input.close();
			this.output.close();
		} catch (IOException e) {
			throw new TransportException("IO error closing socket streams.", e);
		}

		try {
			this.clientSocket.close();
		} catch (IOException e) {
			throw new TransportException("IO error closing socket.", e);
		}

		try {
			// Releases the listening port, so TCPServerCommLayer can bind it again on its next
			// getConnection.
			this.serverSocket.close();
		} catch (IOException e) {
			throw new TransportException("IO error closing server socket.", e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixtero.forms.api.submission.transport.CommLayerConnection#flush()
	 */
	public void flush() throws TransportException {
		try {
			this.output.flush();
		} catch (IOException e) {
			throw new TransportException("IO error flushing output", e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixtero.forms.api.submission.transport.CommLayerConnection#read()
	 */
	public int read() throws TransportException {
		try {
			// Returns 0 to 255, or -1 once the client closes its side. A read timeout is reported
			// as TransportTimeoutException.
			return this.input.read();
		} catch (InterruptedIOException e) {
			throw new TransportTimeoutException("Timeout occurred", e);
		} catch (IOException e) {
			throw new TransportException("IO error reading input", e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixtero.forms.api.submission.transport.CommLayerConnection#read(byte[], int, int)
	 */
	public int read(byte[] buffer, int offset, int length) throws TransportException {
		try {
			// May return fewer than length bytes. Callers needing an exact count must loop.
			return this.input.read(buffer, offset, length);
		} catch (InterruptedIOException e) {
			throw new TransportTimeoutException("Timeout occurred", e);
		} catch (IOException e) {
			throw new TransportException("IO error reading input", e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixtero.forms.api.submission.transport.CommLayerConnection#read(byte[])
	 */
	public int read(byte[] buffer) throws TransportException {
		try {
			return this.input.read(buffer);
		} catch (InterruptedIOException e) {
			throw new TransportTimeoutException("Timeout occurred", e);
		} catch (IOException e) {
			throw new TransportException("IO error reading input", e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixtero.forms.api.submission.transport.CommLayerConnection#write(byte[], int, int)
	 */
	public void write(byte[] buffer, int offset, int length) throws TransportException {
		try {
			this.output.write(buffer, offset, length);
		} catch (IOException e) {
			throw new TransportException("IO error writing to output", e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixtero.forms.api.submission.transport.CommLayerConnection#write(byte[])
	 */
	public void write(byte[] buffer) throws TransportException {
		try {
			this.output.write(buffer);
		} catch (IOException e) {
			throw new TransportException("IO error writing to output", e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixtero.forms.api.submission.transport.CommLayerConnection#write(int)
	 */
	public void write(int b) throws TransportException {
		try {
			// Only the low eight bits of b are written.
			this.output.write(b);
		} catch (IOException e) {
			throw new TransportException("IO error writing to output", e);
		}
	}
}
