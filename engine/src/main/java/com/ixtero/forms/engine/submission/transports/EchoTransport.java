package com.ixtero.forms.engine.submission.transports;

import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.api.submission.transport.Transport;
import com.ixtero.forms.api.submission.transport.TransportConnection;
import com.ixtero.forms.api.submission.transport.TransportException;

/**
 * The EchoTransport is a transport that will echo the content that is being sent to it. This can be useful when doing testing etc.
 * 
 */
public class EchoTransport implements Transport
{
	/** A shared counter used as a control value by the transports. */
	public static int counter;
	
	/**
	 * Constructs a new EchoTransport object.
	 * 
	 * @param inConfiguration the configuration parameters for the EchoTransport. There are none at the moment.
	 */
	public EchoTransport(final ParameterSet inConfiguration)
	{
		// EchoTransports don't do anything with properties.
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	public TransportConnection getConnection() throws TransportException
	{
		// Each call returns a new NoOpConnection, whose send hands back the Content it was given;
		// that is where the echo happens. counter is read and updated by FileTransport.
		return new NoOpConnection();
	}
	
}
