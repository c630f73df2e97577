/*
 * Reads one framed message from a connection, one byte at a time. It first discards everything up
 * to and including the start block. It then collects bytes until the end block arrives and strips
 * the end block off. Both blocks are matched with a sliding window that holds the last bytes read.
 * The connection must deliver a complete frame, because an end of stream in either phase throws
 * TransportException.
 */
package com.ixtero.forms.engine.submission.protocols;

import com.ixtero.forms.api.submission.transport.CommLayerConnection;
import com.ixtero.forms.api.submission.transport.TransportException;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Reads one message delineated by a start block and an end block from a connection.
 * 
 */
class SimpleByteParser
{
	/** The bytes designating the start block. */
	private final byte[] my_startBlock;

	/** The bytes designating the end block. */
	private final byte[] my_endBlock;

	/**
	 * Constructs a new SimpleByteParser.
	 * 
	 * @param inStartBlock The bytes that open a message.
	 * @param inEndBlock The bytes that close a message.
	 */
	public SimpleByteParser(final byte[] inStartBlock, final byte[] inEndBlock)
	{
		super();
		my_startBlock = inStartBlock;
		my_endBlock = inEndBlock;
	}

	/**
	 * Reads the next message from the connection. Bytes before the start block are skipped.
	 * 
	 * @param inConnection The connection to read from.
	 * 
	 * @return The bytes between the start block and the end block.
	 * 
	 * @throws TransportException If reading fails, or the connection ends before the end block.
	 */
	public byte[] readMessage(final CommLayerConnection inConnection) throws TransportException
	{
		// The output is null here, so noise before the frame and the start block itself are thrown
		// away.
		readUntil(inConnection, my_startBlock, null);
		final ByteArrayOutputStream message = new ByteArrayOutputStream();
		readUntil(inConnection, my_endBlock, message);
		final byte[] bytes = message.toByteArray();
		// The collected bytes still end with the end block, because readUntil writes every byte it
		// reads. For a 2-byte end block after the bytes "AB", 4 bytes are collected and the first
		// 2 are kept.
		return Arrays.copyOf(bytes, bytes.length - my_endBlock.length);
	}

	/**
	 * Reads bytes, copying each into the output when there is one, until the last bytes read
	 * equal the block.
	 */
	private static void readUntil(final CommLayerConnection inConnection, final byte[] inBlock, final ByteArrayOutputStream outBytes) throws TransportException
	{
		// The window always holds the last inBlock.length bytes read, with the oldest byte at
		// index 0. The block must not be empty, because with length 0 the shift below throws on
		// the first byte.
		final byte[] window = new byte[inBlock.length];
		int count = 0;
		do
		{
			final int read = inConnection.read();
			// The value -1 means the stream has ended, while data bytes arrive as 0 to 255. The
			// cast below keeps the low 8 bits for comparing against the block.
			if (read == -1)
			{
				throw new TransportException("The connection was closed before a complete message was received.");
			}
			// Shifts the window left by one place, dropping the oldest byte to make room for the
			// new one.
			System.arraycopy(window, 1, window, 0, window.length - 1);
			window[window.length - 1] = (byte) read;
			count++;
			if (outBytes != null)
			{
				outBytes.write(read);
			}
		}
		while (count < inBlock.length || !Arrays.equals(window, inBlock));
	}
}
