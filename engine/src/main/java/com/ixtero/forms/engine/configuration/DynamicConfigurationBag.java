package com.ixtero.forms.engine.configuration;

import com.ixtero.forms.api.configuration.Configuration;
import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ConfigurationNotFoundException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Configurations are keyed by id. Each entry records its source file and modification time, so a
 * lookup can reload a file after it changes.
 */
public abstract class DynamicConfigurationBag implements ConfigurationBag {

	/** The logger for this class. */
	private static final Logger logger = LogManager
			.getLogger(DynamicConfigurationBag.class);
	
	/** The file extension used by configuration files. */
	public static final String XML_EXTENSION ="xml";

	 /** The directory containing the configuration definitions. */
	private final File directory;
	private final boolean failOnLoadError;

	/** The configurations held by this  bag. */
	private final Map configurations;

	/**
	 * Construct an  bag for retrieving configurations from a directory
	 * of configuration files on the file system. When called the
	 * <code>getConfiguration("123")</code> method will load the specified
	 * object from a file named '123.xml' within the specified directory.
	 * 
	 * @param directory
	 *            the  bag directory.
	 */
	public DynamicConfigurationBag(final File directory, final boolean failOnLoadError) {

		if (directory == null) {
			throw new IllegalArgumentException("Directory cannot be null");
		}
		this.failOnLoadError = failOnLoadError;
		configurations = new HashMap();
		this.directory = directory;
	}

	// Implementation of ConfigurationBag interface.

	/**
	 * Gets a list of all the Configurations within this bag. If there are no
	 * Configurations an empty list is returned; the list is never
	 * <code>null</code>. Note the order of the configurations might not be the
	 * order they were added to the bag.
	 * <p>
	 * note: the Configurations within the bag are not guaranteed to be in the
	 * same order as they appear in the source file(s)
	 * 
	 * @return an unmodifiable list of configurations (never null).
	 */
	public synchronized Collection getAll() {
		// The returned list is a snapshot. Configurations loaded after this call do not appear in
		// it.
		final List list = new ArrayList();
		Iterator i = configurations.values().iterator();
		boolean guard = XMLFileLoader.loaderGuard;

		while (i.hasNext()) {
			ConfigurationEntry entry = (ConfigurationEntry) i.next();
			list.add(entry.getConfiguration());

			if (guard) {
				break;
			}

		}

		return Collections.unmodifiableCollection(list);
	}

	/**
	 * Find a configuration in the bag with the specified id. An exception is
	 * thrown rather than returning null so you can determine whether it was a
	 * null being stored rather than the id not being defined.
	 * <p>
	 * If the configuration is not in the bag, or its file has changed since it
	 * was loaded, it is loaded again from file.
	 * 
	 * @param id
	 *            the id of the configuration to retrieve.
	 * @return the configuration with the matching id.
	 * @throws ConfigurationNotFoundException
	 *             if the id does not match.
	 * @throws ConfigurationException
	 *             if there is a general configuration problem.
	 */
	public synchronized Configuration getConfiguration(final String id)
			throws ConfigurationException {

		// Check the configuration bag contains an entry with the id, and
		// that
		// it has not changed since it was loaded. If not, load it from
		// file.
		if (hasChanged(id)) {
			// The old entry is removed before reloading, or the duplicate-id check in
			// loadAndRegister would reject the reload. If the reload fails, the id stays
			// absent and the next call tries the file again.
			configurations.remove(id);
			// A lookup always appends the extension to the id. For example, 'intake' reads
			// 'intake.xml'.
			final String fileName = id + "." + XML_EXTENSION;
			return loadConfigurationById(fileName, id);
		}

		ConfigurationEntry ent = (ConfigurationEntry) configurations.get(id);

		// This is reached only when hasChanged returned false, which requires an entry for id, so
		// ent is not null here.
		return ent.getConfiguration();
	}

	/**
	 * Loads all the configurations from the directory; subdirectories are
	 * not searched.
	 * 
	 * @throws ConfigurationException
	 *             if a configuration fails to load and load errors are not
	 *             ignored.
	 */
	public void loadConfigurations() throws ConfigurationException {
		boolean guard = XMLFileLoader.loaderGuard;

		
		// Only the top level of the directory is scanned. Files are loaded with no requested id,
		// so only the filename and duplicate checks apply to them.
		Collection files = FileUtils.listFiles(directory, new String[] { XML_EXTENSION }, false);
		Iterator i = files.iterator();
		
		while (i.hasNext()) {
			File f =  (File) i.next();
			try {
				loadAndRegister(f, null);
				
			} catch (ConfigurationException e) {
				// With failOnLoadError, the first failure stops the scan, and the files loaded
				// before it stay registered. Otherwise bad files are logged and skipped.
				if (failOnLoadError) {
					throw e;
				} else {
					logger.warn( "Could not load configuration from " + f.getAbsolutePath(), e);
				}
			}
			if(guard) {
				break;
			}	
		}
	}

	/**
	 * Load a configuration by id.
	 * 
	 * @param file
	 *            the filename (with extension) of the document to load.
	 * @param id
	 *            the id of the configuration.
	 * @throws ConfigurationException
	 *             if a loading error occurs.
	 */
	private Configuration loadConfigurationById(final String file,
			final String id) throws ConfigurationException {

		final File f = nz.co.orion.hms2.FileUtils.getFixedPath(directory, file);
		// A missing file is reported as ConfigurationNotFoundException, so callers can tell it
		// apart from a file that fails to load.
		if (!f.exists()) {
			throw new ConfigurationNotFoundException(
					"The requested configuration '" + id
							+ "' could not be found.", f);
		}
		return loadAndRegister(f, id);
	}

	private Configuration loadAndRegister(final File file, final String requestedConfigId)
				throws ConfigurationException {

		final Configuration configuration;
		final long modified;

		try {
			// Try loading the model into the bag.
			modified = file.lastModified();
			configuration = loadConfigurationFromFile (
                    file, requestedConfigId);
		} catch (ConfigurationException e) {
			// Add file location information to the exception message.
			e.setFile(file);
			throw e;
		}

		// Check that the id defined in the file matches the file id.
		final String id = configuration.getId();
		final String fileId = getIdFromFileName(file);
		
		// The file name and the id inside the file must match ignoring case. For example,
		// 'Intake.xml' holding id 'intake' passes here.
		if (!id.equalsIgnoreCase(fileId)) {
			throw new ConfigurationException("The configuration filename '"
					+ fileId + "' doesn't match the configuration id '" + id
					+ "' specified within the file. Either correct the "
					+ "configuration id within the file to match the filename, "
					+ "or rename the file to match the specified id.", file);
		}

		// Once we've checked the file has been successfully read,
		// if we
		// were loading by id, check it's id matches the id we expect.
		
		// A lookup by id must match the stored id exactly. Asking for 'Intake' when the file holds
		// 'intake' fails, even though the file name check passed.
		if ((requestedConfigId != null) && !id.equals(requestedConfigId)) {
			throw new ConfigurationException("The configuration id stored in "
					+ "the file (" + id + ") does not match the case of the "
					+ "requested id (" + requestedConfigId
					+ "). Check that the case matches when linking "
					+ "to this configuration id from another configuration.",
					file);
		}

		// A second file with the same id is rejected rather than replacing the first. This covers
		// file names that differ only in case.
		if (configurations.containsKey(id)) {
			throw new ConfigurationException("The id '" + id
					+ "' occurs multiple times. Configurations of the "
					+ "same type must have unique id's.", file);
		}
		
		  ConfigurationEntry entry = new ConfigurationEntry(configuration,
				file, modified);
		// The entry is registered only after all checks pass, so a rejected file leaves the bag
		// unchanged.
		configurations.put(id, entry);
		 
		return  configuration;
	}
	
	/**
	 * Subclasses should implement this to load the configuration in the
	 * specified file.
	 */
	protected abstract Configuration loadConfigurationFromFile(final File file, final String requestedConfigId)
				throws ConfigurationException;
	

	

	/**
	 * Returns the id to use given a filename. This implementation strips the
	 * configuration extension and returns the filename.
	 */
	public static String getIdFromFileName(final File file) {
		String name = file.getName();
		// This strips the extension plus the dot, so 'intake.xml' gives 'intake'. Any other name
		// still loses its last four characters.
		name = name.substring(0, name.length() - (XML_EXTENSION.length() + 1));
		return name;
	}

	/**
	 * An id that was never loaded counts as changed, which is what triggers the first load in
	 * getConfiguration.
	 */
	public boolean hasChanged(String id) {
		if (!configurations.containsKey(id)) {
			return true;
		}
		ConfigurationEntry cEntry = (ConfigurationEntry) configurations.get(id);

		return cEntry.hasChanged();
	}
	
	public boolean contains(String id) {

        return configurations.containsKey(id);
	}
}
