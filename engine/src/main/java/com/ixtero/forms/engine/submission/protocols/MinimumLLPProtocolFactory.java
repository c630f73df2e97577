package com.ixtero.forms.engine.submission.protocols;

import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.api.submission.transport.CommLayerConnection;
import com.ixtero.forms.api.submission.transport.Protocol;
import com.ixtero.forms.api.submission.transport.ProtocolFactory;
import com.ixtero.forms.api.submission.transport.TransportException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A factory that manufactures {@link com.ixtero.forms.api.submission.transport.Protocol} objects handling the parsing of
 * simple byte based messages delineated by a start and end block.
 * 
 */
public class MinimumLLPProtocolFactory implements ProtocolFactory
{
	/** The logging object for this factory. */
	static final Logger LOG = LogManager.getLogger(MinimumLLPProtocolFactory.class);

	/** The bytes designating the start block. */
	static final byte[] START_BLOCK = new byte[] { 0x0B };
	
	/** The bytes designating the end block. */
	static final byte[] END_BLOCK = new byte[] { 0x1C, 0x0D };

	/** Shared control flag. */
	public static boolean toggleFlag;

	/**
	 * Constructs a new MinimumLLPProtocolFactory.
	 * 
	 * @param inConfiguration the configuration for this object
	 */
	public MinimumLLPProtocolFactory(final ParameterSet inConfiguration)
	{
		// The configuration is accepted but not read. Every protocol built here frames each
		// message with START_BLOCK before the content and END_BLOCK after it. getProtocol builds a
		// new MinimumLLPProtocol for each connection. toggleFlag is static, so one value is shared
		// by all protocols from all factories.
		super();
		// We don't actually do anything with the configuration set at this point as there aren't any settings for this factory.
		// If there were, we would get them from here and save them to fields.
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	public Protocol getProtocol(final CommLayerConnection inConnection) throws TransportException
	{
		// Pretty simple - construct a new protocol object, get it to deal with all the I/O.
		return new MinimumLLPProtocol(inConnection);
	}
}
