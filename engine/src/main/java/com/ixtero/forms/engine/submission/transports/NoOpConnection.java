package com.ixtero.forms.engine.submission.transports;

import com.ixtero.forms.api.Content;
import com.ixtero.forms.api.submission.transport.TransportConnection;
import com.ixtero.forms.api.submission.transport.TransportException;

/**
 * A no-op implementation of the TransportConnection object.
 * 
 */
class NoOpConnection implements TransportConnection
{
	NoOpConnection()
	{
		super();
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	public void close() throws TransportException
	{
		// Nothing required here.
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public void closeSilently()
	{
		// Nothing required here.
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public Content send(final Content inContent) throws TransportException
	{
		// The same Content object is returned with nothing sent or stored, so close and
		// closeSilently have nothing to release.
		return inContent;
	}
}
