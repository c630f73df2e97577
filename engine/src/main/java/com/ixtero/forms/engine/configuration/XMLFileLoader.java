/*
 * Resolves a name to a URL by trying the file system first and then the classpath, and uses that
 * to return files, directories and schema URLs or to parse a document. Parsing validates against
 * an XSD through JDOM and then checks that the root element is in the expected namespace, turning
 * each failure into a ConfigurationException that names the file.
 */
package com.ixtero.forms.engine.configuration;

import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ConfigurationNotFoundException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import nz.co.orion.hms2.FileUtils;

import org.jdom2.Document;
import org.jdom2.JDOMException;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.jdom2.input.sax.XMLReaderXSDFactory;

/**
 * Finds configuration files and directories, and reads XML configuration files validated against
 * their XSD schema. A relative name is looked for on the file system first, then on the classpath.
 */
public class XMLFileLoader {

	public static boolean loaderGuard;

	/**
	 * Returns the file with the given name. A classpath resource is answered only when it is a
	 * plain file, not an entry inside a jar.
	 */
	public static File getFile(final String name) throws FileNotFoundException {

		final URL url = locate(name);
		// A name found only inside a jar gives a jar: URL, which has no File, so it is reported as
		// not found.
		if (url == null || !"file".equals(url.getProtocol())) {
			throw new FileNotFoundException("The file '" + name
					+ "' could not be found, relative to either the classpath, or the system path of '"
					+ System.getProperty("user.dir") + "'.");
		}
		return toFile(url);
	}

	public static File getDirectory(final String name) throws ConfigurationException {

		final URL url = locate(name);
		// A name that exists but is a plain file fails here too, as does a directory that exists
		// only inside a jar.
		if (url == null || !"file".equals(url.getProtocol()) || !toFile(url).isDirectory()) {
			throw new ConfigurationNotFoundException("The configuration directory '" + name
					+ "' could not be found.", name);
		}
		return toFile(url);
	}

	public static URL getSchema(final String name) throws ConfigurationException {

		// Any protocol is accepted, so a schema packed in a jar can be used; the parser reads it
		// by URL.
		final URL url = locate(name);
		if (url == null) {
			throw new ConfigurationNotFoundException("The schema '" + name + "' could not be found.", name);
		}
		return url;
	}

	public static Namespace getNamespace(final String uri) {
		return Namespace.getNamespace(uri);
	}

	/**
	 * Reads the named file, validated against the named schema; its root element must be in the
	 * given namespace.
	 */
	public static Document load(final String file, final String namespace, final String schema)
			throws ConfigurationException {

		final URL url = locate(file);
		if (url == null) {
			throw new ConfigurationNotFoundException("The configuration file '" + file
					+ "' could not be found.", file);
		}
		// The file is located before the schema, so a missing file is reported even when the
		// schema is missing as well.
		return load(url, file, getNamespace(namespace), getSchema(schema));
	}

	public static Document load(final File file, final Namespace namespace, final URL schema)
			throws ConfigurationException {

		try {
			// This overload skips locate: the File is used as given and is never looked up on the
			// classpath.
			return load(file.toURI().toURL(), file.getPath(), namespace, schema);
		} catch (MalformedURLException e) {
			throw new ConfigurationException("The configuration file could not be read.", e, file);
		}
	}

	private static Document load(final URL url, final String name, final Namespace namespace,
			final URL schema) throws ConfigurationException {

		final Document document;
		try {
			final SAXBuilder builder = new SAXBuilder(new XMLReaderXSDFactory(schema));
			// A malformed document raises JDOMException too, so it is reported with the same
			// message about the schema.
			document = builder.build(url);
		} catch (JDOMException e) {
			throw new ConfigurationException("The configuration file '" + name
					+ "' is not valid against the schema '" + schema + "'.", e, name);
		} catch (IOException e) {
			throw new ConfigurationException("The configuration file '" + name
					+ "' could not be read.", e, name);
		}

		// The URIs must match exactly: an expected 'urn:a' fails for a root in no namespace, whose
		// URI is the empty string.
		if (!namespace.getURI().equals(document.getRootElement().getNamespaceURI())) {
			throw new ConfigurationException("The root element of the configuration file '" + name
					+ "' is not in the namespace '" + namespace.getURI() + "'.", name);
		}
		return document;
	}

	/**
	 * The URL of the named file or directory: on the file system if it exists there, else on the
	 * classpath; null when neither has it.
	 */
	private static URL locate(final String name) {

		final File file = FileUtils.getFixedPath(name);
		// When both the file system and the classpath hold the name, the file system wins.
		if (file.exists()) {
			try {
				return file.getAbsoluteFile().toURI().toURL();
			} catch (MalformedURLException e) {
				return null;
			}
		}
		// Classpath resource names use '/', so a name written as conf\forms.xml is looked up as
		// conf/forms.xml.
		return XMLFileLoader.class.getClassLoader().getResource(name.replace('\\', '/'));
	}

	private static File toFile(final URL url) {
		try {
			// toURI decodes escapes such as %20 into the path; the fallback url.getFile leaves
			// them encoded.
			return new File(url.toURI());
		} catch (URISyntaxException e) {
			return new File(url.getFile());
		}
	}
}
