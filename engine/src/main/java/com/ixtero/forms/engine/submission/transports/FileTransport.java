package com.ixtero.forms.engine.submission.transports;

import com.ixtero.forms.api.Content;
import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.api.configuration.RequiredParameter;
import com.ixtero.forms.api.submission.transport.Transport;
import com.ixtero.forms.api.submission.transport.TransportConnection;
import com.ixtero.forms.api.submission.transport.TransportException;
import com.ixtero.forms.engine.configuration.XMLFileLoader;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.PipeConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import nz.co.orion.hms2.FileUtils;

/**
 * A transport that will send it's content to the specified file, overwriting it if it exists and creating it if it doesn't.
 * 
 */
public class FileTransport implements Transport, TransportConnection
{
	/** The configuration parameter for the filename to write to. */
	public static final RequiredParameter FILENAME = new RequiredParameter("filename");

	/** The path to the file to write to. */
	private final String my_filePath;

	/**
	 * Constructs a new FileTransport.
	 * 
	 * @param inConfiguration The configuration for this object
	 * 
	 * @throws ConfigurationException Thrown if there is a problem with the configration (i.e. missing required properties).
	 */
	public FileTransport(final ParameterSet inConfiguration) throws ConfigurationException
	{
		super();
		my_filePath = inConfiguration.getProperty(FILENAME);
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public TransportConnection getConnection() throws TransportException
	{
		return this;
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
	public Content send(final Content inContent) throws TransportException
	{
		// The counter is read once, before any file work. It is incremented only after a
		// successful write, and only while PipeConfiguration.toggleFlag is set.
		final int counter = EchoTransport.counter;
		File file;
		try
		{
			file = XMLFileLoader.getFile(my_filePath);
		}
		catch (FileNotFoundException e)
		{
			// The file could not be found directly; try again with its parent directory resolved.
			File tempFile = FileUtils.getFixedPath(my_filePath);
			// A bare file name with no parent cannot be retried, so it is reported as not found.
			if (tempFile.getParent() == null || tempFile.getParent().length() <= 0)
			{
				throw new TransportException("Specified path for file '" + my_filePath + "' could not be found.", e);
			}
			// At this point, we are relatively sure the directory is probably good. Give it one final go with the parent resolved.
			try
			{
				// The parent is resolved through XMLFileLoader and the original name is
				// reattached. A failure is reported with the first FileNotFoundException as
				// the cause.
				tempFile = FileUtils.getFixedPath(XMLFileLoader.getDirectory(tempFile.getParent()), tempFile.getName());
			}
			catch (ConfigurationException e1)
			{
				throw new TransportException("Specified path for file '" + my_filePath + "' could not be found.", e);
			}
			file = tempFile;
		}
		
		// A missing file is created first. An existing regular file is deleted and then recreated
		// by FileOutputStream. If the write then fails, the old content is already gone.
		if (!file.exists())
		{
			try
			{
				if (!file.createNewFile())
				{
					throw new TransportException("Specified path for file '" + file.getAbsolutePath() + "' did not exist and could not be created.");
				}
			}
			catch (IOException error)
			{
				throw new TransportException("There was an error creating a new file at '" + file.getAbsolutePath() + "'.", error);
			}
		}
		else if (!file.isFile())
		{
			throw new TransportException("Specified path for file '" + file.getAbsolutePath() + "' does not point to a file.");
		}
		else if (!file.delete())
		{
			throw new TransportException("Specified path for file '" + file.getAbsolutePath() + "' contains an existing file that could not be deleted.");
		}

		try
		{
			final OutputStream stream = new FileOutputStream(file);
			try
			{
				inContent.writeToStream(stream);
			}
			finally
			{
				stream.close();
			}
		}
		catch (IOException error)
		{
			throw new TransportException("IO error occurred writing content to file '" + file.getAbsolutePath() + "'.", error);
		}
		if (PipeConfiguration.toggleFlag)
		{
			// The increment uses the value captured at the start of send, not the current one.
			EchoTransport.counter = counter + 1;
		}
		return inContent;
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	public void closeSilently()
	{
		// Nothing required here.
	}
}
