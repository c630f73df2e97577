package com.ixtero.forms.engine.submission.transports;

import com.ixtero.forms.api.Content;
import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.Parameter;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.api.configuration.RequiredParameter;
import com.ixtero.forms.api.submission.transport.Transport;
import com.ixtero.forms.api.submission.transport.TransportConnection;
import com.ixtero.forms.api.submission.transport.TransportException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import nz.co.orion.hms2.FileUtils;

/**
 * A transport that places content onto the file system in a specific directory.
 * 
 */
public class DirectoryTransport implements Transport, TransportConnection
{
	/** The configuration parameter for the base name of the files to be created. */
	private static final Parameter BASE_FILENAME = new Parameter("basefilename", "");

	/** The configuration parameter for the suffix of the files to be created. */
	private static final Parameter SUFFIX = new Parameter("suffix", ".txt");

	/** The configuration parameter for the format of the timestamp used for uniqueness purposes. */
	private static final Parameter DATE_FORMAT = new Parameter("dateformat", "yyyy-MM-dd HH-mm-ss.SSS");

	/** The required parameter for the directory to write files to. */
	private static final RequiredParameter DIRECTORY = new RequiredParameter("directory");

	/** The maximum number of attempts allowed to generate a unique filename. */
	private static final int MAX_ATTEMPTS = 10;

	/** The directory to write files to. */
	private final File my_directory;

	/** The base name of the files to be written to disk. */
	private final String my_baseFilename;

	/** The suffix (<b>including</b> the leading period) of the files to be written to disk. */
	private final String my_suffix;

	/** The date format for the timestamp used to generate the files name. */
	private final DateFormat my_dateFormat;

	/**
	 * Constructs a new DirectoryTransport.
	 * 
	 * @param inConfiguration The configuration for the new object.
	 * 
	 * @throws ConfigurationException If the configuration is invalid or the directory cannot be used.
	 */
	public DirectoryTransport(final ParameterSet inConfiguration) throws ConfigurationException
	{
		super();
		my_baseFilename = inConfiguration.getProperty(DirectoryTransport.BASE_FILENAME);
		my_suffix = inConfiguration.getProperty(DirectoryTransport.SUFFIX);

		// Try to parse the date format, if it is invalid, throw an exception.
		final String dateFormat = inConfiguration.getProperty(DirectoryTransport.DATE_FORMAT);
		try
		{
			// SimpleDateFormat rejects a bad pattern with IllegalArgumentException. It is rethrown
			// as a configuration error so that a bad pattern fails here rather than on the first
			// send. A file name is base name + formatted timestamp + suffix, e.g. "out" +
			// timestamp + ".txt".
			my_dateFormat = new SimpleDateFormat(dateFormat);
		}
		catch (IllegalArgumentException error)
		{
			throw new ConfigurationException("Invalid date format '" + dateFormat + "' specified.", error);
		}
		// Get the directory, creating if required. If this fails, throw an exception.
		my_directory = FileUtils.getFixedPath(inConfiguration.getProperty(DirectoryTransport.DIRECTORY));
		// mkdirs is tried only when the path does not exist. An existing path that is not a
		// directory falls through to the isDirectory check.
		if (!my_directory.exists() && !my_directory.mkdirs())
		{
			throw new ConfigurationException("Specified path for directory '" + my_directory.getAbsolutePath() + "' did not exist and could not be created.");
		}
		else if (!my_directory.isDirectory())
		{
			throw new ConfigurationException("Specified path for directory '" + my_directory.getAbsolutePath() + "' does not point to a directory.");
		}
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public TransportConnection getConnection() throws TransportException
	{
		// This object is its own connection, so every call returns the same instance, and close
		// has nothing to release.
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
		// The name is chosen before the stream is opened. FileOutputStream creates the file, or
		// truncates one that another writer created in between.
		final File file = createUniqueFile();
		try
		{
			final OutputStream outputStream = new FileOutputStream(file);
			try
			{
				inContent.writeToStream(outputStream);
			}
			finally
			{
				outputStream.close();
			}
		}
		catch (IOException error)
		{
			throw new TransportException("IO error occurred writing content to file '" + file.getAbsolutePath() + "'.", error);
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

	/**
	 * Generates a unique filename for an output file. The uniqueness is not guaranteed absolutely, but is extremely likely. A
	 * {@link TransportException} will be thrown if a unique file cannot be generated.
	 * 
	 * @return A non existent named file.
	 * 
	 * @throws TransportException If a unique file cannot be generated.
	 */
	private File createUniqueFile() throws TransportException
	{
		// Up to MAX_ATTEMPTS (10) names are tried. After each clash there is a 10 ms sleep so the
		// millisecond field can advance, about 100 ms at worst.
		for (int i = 0; i < DirectoryTransport.MAX_ATTEMPTS; ++i)
		{
			final File file = FileUtils.getFixedPath(my_directory, my_baseFilename + timestamp() + my_suffix);
			if (!file.exists())
			{
				return file;
			}
			else
			{
				try
				{
					Thread.sleep(10L);
				}
				catch (InterruptedException exception)
				{
					// Nothing can be done here...
				}
			}
		}
		throw new TransportException("Unable to generate unique filename after '" + DirectoryTransport.MAX_ATTEMPTS + "' attempts.");

	}
	
	/**
	 * Get a timestamp in a correct format.
	 * 
	 * @return The current timestamp, formatted correctly for using in a file name.
	 */
	private String timestamp()
	{
		// my_dateFormat is a single SimpleDateFormat, which is not safe for concurrent use, so
		// sends on one transport must not overlap.
		return my_dateFormat.format(new Date());
	}
}
