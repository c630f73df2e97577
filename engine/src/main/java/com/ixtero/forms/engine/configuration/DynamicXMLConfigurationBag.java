package com.ixtero.forms.engine.configuration;

import com.ixtero.forms.api.configuration.Configuration;
import com.ixtero.forms.api.configuration.ConfigurationException;

import java.io.File;
import java.net.URL;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * This class is responsible for loading XML configuration documents from an
 * external directory on the file system. Every time the
 * getConfiguration("filename") method is called, it will check if the file has
 * been modified since it was loaded. If the file does not exist or has been
 * modified the file is reloaded from the file system. If it does exist and has
 * not been modified since it was loaded, the condig object for the specified
 * file will be returned.
 */
public class DynamicXMLConfigurationBag extends DynamicConfigurationBag {

	 
	/** The namespace of the root configuration element. */
	private final Namespace namespace;

	/** The XSD schema for configuration entries. */
	private final URL schemaUrl;

	/** The loader used to load the configurations. */
	private final ConfigurationLoader loader;

	/**
	 * Construct an XML  bag for retrieving configurations from a
	 * directory of XML configuration files on the file system. When called the
	 * <code>getConfiguration("123")</code> method will load the specified
	 * object from a file named '123.xml' within the specified directory. The
	 * entry elements will use the specified namespace and schema, and the
	 * specified loader can be used to parse the entry.
	 * 
	 * @param loader
	 *            the loader used to load objects into the bag.
	 * @param namespace
	 *            the namespace used for configuration elements.
	 * @param schemaUrl
	 *            the url of the schema for configuration objects loaded by the
	 *            bag.
	 * @param directory
	 *            the  bag directory.
	 */
	public DynamicXMLConfigurationBag(final ConfigurationLoader loader,
			final Namespace namespace, final URL schemaUrl, final File directory, boolean failOnLoadError ) {

		super(directory, failOnLoadError);

		if (directory == null) {
			throw new IllegalArgumentException("Directory cannot be null");
		}

		// Namespace and schema are fixed for the bag, so every file in the directory is loaded
		// against the same pair.
		this.loader = loader;
		this.namespace = namespace;
		this.schemaUrl = schemaUrl;
	}

	/**
	 * @see DynamicConfigurationBag#loadConfigurationFromFile(File, String)
	 */
	@Override
	protected Configuration loadConfigurationFromFile(File file, String id)
			throws ConfigurationException {
		// Parse the document and retrieve the root element.
		Document doc = XMLFileLoader.load(file, namespace, schemaUrl);
		Element root = doc.getRootElement();
        // The requested id is not passed on. The loader takes the id from the element, and the
        // base class then checks it against the file name and the requested id.
        return loader.load(root, namespace);

	}




	
}
