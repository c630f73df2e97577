/*
 * Wraps one outbound TCP socket as a CommLayerConnection. The constructor connects to the given
 * host and port at once, sets the read timeout and keeps the socket's two streams. Every later
 * read, write and flush goes straight to those streams, and close releases them. Each IOException
 * is rethrown as TransportException, except interrupted or timed-out reads, which become
 * TransportTimeoutException; one instance serves one connection until close, with no reconnect.
 */
package com.ixtero.forms.engine.submission.commlayers;

import com.ixtero.forms.api.submission.transport.CommLayerConnection;
import com.ixtero.forms.api.submission.transport.TransportException;
import com.ixtero.forms.api.submission.transport.TransportTimeoutException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A CommLayerConnection implementation that connects to a remote server.
 * 
 * @see com.ixtero.forms.api.submission.transport.CommLayerConnection
 */
class ClientCommLayerConnection implements CommLayerConnection {
	public ClientCommLayerConnection(String host, int port, int timeout) throws TransportException {
		super();
		try {
			// Resolves the host and connects right away, so an unknown host or a refused
			// connection surfaces here as an IOException; the timeout is set only afterwards and
			// so does not bound this connect.
			this.socket = new Socket(host, port);
			// A timeout of 0 lets reads block indefinitely; a positive value in milliseconds makes
			// a stalled read throw SocketTimeoutException, which the read methods turn into
			// TransportTimeoutException.
			this.socket.setSoTimeout(timeout);

			this.input = this.socket.getInputStream();
			this.output = this.socket.getOutputStream();
		} catch (IOException e) {
			throw new TransportException("IO error creating socket.", e);
		}
	}

	/** The socket connected to the remote server. */
	private final Socket socket;

	/** The input stream to read data from the server. */
	private final InputStream input;

	/** The output stream to write data to the server. */
	private final OutputStream output;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixtero.forms.api.submission.transport.CommLayerConnection#close()
	 */
	public void close() throws TransportException {
		try {
			// Streams are closed before the socket, and the first IOException ends the sequence
			// and is rethrown as TransportException.
			this.input.close();
			this.output.close();
			this.socket.close();
		} catch (IOException e) {
			throw new TransportException("IO error closing socket.", e);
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
			// Returns one byte as 0 to 255, or -1 once the server has closed its side.
			return this.input.read();
		} catch (InterruptedIOException e) {
			// An expired read timeout arrives as SocketTimeoutException, a subclass of
			// InterruptedIOException, and is reported as a timeout rather than as a general
			// transport failure.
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
			// May fill fewer than length bytes; the result is the count read, 0 when length is 0,
			// or -1 at end of stream.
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
			// Only the low 8 bits of b are sent, so for example 0x141 writes the single byte 0x41.
			this.output.write(b);
		} catch (IOException e) {
			throw new TransportException("IO error writing to output", e);
		}
	}
}
