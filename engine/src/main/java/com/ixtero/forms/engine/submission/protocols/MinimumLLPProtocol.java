package com.ixtero.forms.engine.submission.protocols;

import com.ixtero.forms.api.Content;
import com.ixtero.forms.api.submission.transport.CommLayerConnection;
import com.ixtero.forms.api.submission.transport.Protocol;
import com.ixtero.forms.api.submission.transport.TransportException;
import com.ixtero.forms.engine.content.DefaultContent;

import java.io.IOException;
import java.io.InputStream;

/**
 * The protocol used to send and receive messages from an external comms cortex.
 * 
 */
class MinimumLLPProtocol implements Protocol
{
	/** The connection to the external comms cortex. */
	private final CommLayerConnection my_connection;
	
	/** The byte parser for this protocol. */
	private final SimpleByteParser my_parser;
	
	/** The buffer used to transfer content. */
	private final byte[] my_buffer;
	
	/**
	 * Constructs a new MinimumLLPProtocol.
	 * 
	 * @param inConnection The connection to the external System.
	 */
	public MinimumLLPProtocol(final CommLayerConnection inConnection)
	{
		super();
		// The parser gets the same start and end blocks that send writes, so responses are
		// expected in the same framing as requests.
		my_parser = new SimpleByteParser(MinimumLLPProtocolFactory.START_BLOCK, MinimumLLPProtocolFactory.END_BLOCK);
		my_connection = inConnection;
		// This single 1024-byte buffer is reused on every send, so one protocol object must not
		// send concurrently.
		my_buffer = new byte[1024];
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	public void close() throws TransportException
	{
		my_connection.close();
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	public Content send(final Content inContent) throws TransportException
	{
		try
		{
			// Write the start block bytes.
			my_connection.write(MinimumLLPProtocolFactory.START_BLOCK);
			
			// Get the stream from the input object.
			InputStream inputStream = inContent.getStream();
			try
			{
				// Read all the bytes into the buffer and feed them into the connection.
				int size;
				// This copies until read returns -1.
				do
				{
					size = inputStream.read(my_buffer);
					if (size >= 0)
					{
						my_connection.write(my_buffer, 0, size);
					}
				}
				while (size >= 0);
			}
			// Make sure to close the stream.
			finally
			{
				inputStream.close();
			}
			
			// Write the end block bytes.
			my_connection.write(MinimumLLPProtocolFactory.END_BLOCK);
			
			// Force the send.
			my_connection.flush();
			
			// Read the response.
			final byte[] message = my_parser.readMessage(my_connection);
			final Content response = new DefaultContent(message);
			return response;
		}
		catch (IOException error)
		{
			throw new TransportException("IO error occurred during communication.", error);
		}
	}

	/**
	 * Close the connection, suppressing any exceptions.
	 */
	public void closeSilently()
	{
		try
		{
			my_connection.close();
		}
		catch (TransportException error)
		{
			MinimumLLPProtocolFactory.LOG.warn("There was an error closing the connection.", error);
		}
	}
}
