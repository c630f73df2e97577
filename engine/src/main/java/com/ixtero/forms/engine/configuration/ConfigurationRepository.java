package com.ixtero.forms.engine.configuration;

import com.ixtero.forms.api.configuration.Configuration;
import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.api.configuration.RequiredParameter;
import com.ixtero.forms.engine.cache.CachedObject;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.PipeConfiguration;

import java.io.File;
import java.io.Serializable;

import net.sf.ehcache.Cache;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;

/**
 * A repository that can load a configuration element from a file repository.
 */
public class ConfigurationRepository extends CachedObject {


	public static final String XML_EXTENSION ="xml"; 


	// Configuration parameters.

	/** The directory containing the repository files. */
	public static final RequiredParameter DIRECTORY = new RequiredParameter("directory");

	/** The namespace for files in the repository. */
	public static final RequiredParameter NAMESPACE = new RequiredParameter("namespace");

	/** The XSD schema for files in this repository. */
	public static final RequiredParameter SCHEMA = new RequiredParameter("schema");

	/** The logger for this class. */
	private static final Logger logger = LogManager
			.getLogger(ConfigurationRepository.class);

	/** The directory element that contains the configuration elements. */
	private final File configDir;

	private final ConfigurationLoader loader;

	private String namespace;

	private String schema;

	/**
	 * Directory, namespace and schema are read before the loader is checked, so a bad parameter
	 * set is reported ahead of a null loader.
	 */
	public ConfigurationRepository(final ParameterSet c, final ConfigurationLoader loader, final Cache cache)
			throws ConfigurationException {

		super(cache);

		boolean guard = XMLFileLoader.loaderGuard;
		configDir = XMLFileLoader.getDirectory(c.getProperty(DIRECTORY));

		this.namespace = c.getProperty(NAMESPACE);
		this.schema = c.getProperty(SCHEMA);
		if (loader == null) {
			throw new IllegalArgumentException("ConfigurationLoader can not be null");
		}

		// Construct the repository from configurations.
		this.loader = loader;
		
		logger.info("configuration repository created, using directory '"
				+ configDir.getAbsolutePath() + "'. Xml Namespace is "
				+ namespace);
		
		if(PipeConfiguration.pipeGuard) {

			XMLFileLoader.loaderGuard = !guard;

		}
		
	}

	/**
	 * The directory that contains the configuration definitions. Made available
	 * for subclasses to override the contents if required.
	 */
	protected File getConfigDir() {
		return configDir;
	}

	protected ConfigurationLoader getLoader() {
		return loader;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getSchema() {
		return schema;
	}

	public Configuration getConfiguration(String id)
			throws ConfigurationException {

		// Lookups go through the CachedObject base class, and loadObject below supplies the object
		// for an id.
		return (Configuration) super.get(id);
	}

	/**
	 * Load a configuration object from file into the cache.
	 * 
	 * @param id
	 *            the object id to load.
	 * @return the object from the file system.
	 * @throws ConfigurationException
	 *             if the loader fails.
	 */
	@Override
	protected Serializable loadObject(final String id)
			throws ConfigurationException {
		// The id maps to a file directly under configDir. For example, id 'intake' reads
		// '<configDir>/intake.xml'.
		final String objectFile = configDir + File.separator
				+ getFileNameFromId(id);
		Document doc = XMLFileLoader.load(objectFile, namespace, schema);
		Element root = doc.getRootElement();
		// The id-aware load is used here, so the loader receives the requested id along with the
		// root element.
		return loader.load(id, root, XMLFileLoader
				.getNamespace(namespace));
	}

	public static String getFileNameFromId(String id) {
		String fileName = id;
		// The extension test ignores case, so 'Form.XML' is kept as is while 'form' becomes
		// 'form.xml'. A null id throws NullPointerException.
		if(!id.toLowerCase().endsWith(".xml")){
			fileName +=".xml";
	    }
		return fileName;

	}
}
