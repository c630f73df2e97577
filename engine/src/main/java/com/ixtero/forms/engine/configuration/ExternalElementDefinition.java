/*
 * Resolves the three attributes of an external element into a namespace, a schema URL and an
 * existing directory, all in the constructor, so a built instance always holds a found schema and
 * directory.
 */
package com.ixtero.forms.engine.configuration;

import com.ixtero.forms.api.configuration.ConfigurationException;

import java.io.File;
import java.net.URL;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * Reads an <code>external</code> element, which names a directory of configuration files, their
 * namespace and their schema:
 *
 * <pre>
 * &lt;external namespace="..." schema="schema/x.xsd" directory="x" /&gt;
 * </pre>
 */
public class ExternalElementDefinition {

	private final Namespace namespace;
	private final URL schema;
	private final File externalLocation;

	public ExternalElementDefinition(final Element element, final Namespace ns)
			throws ConfigurationException {

		namespace = XMLFileLoader.getNamespace(ConfigurationLoaderUtils.getAttribute(element, "namespace", ns));
		// Resolution runs namespace, then schema, then directory, and the first that cannot be
		// found throws, so no instance is made; the schema may be any URL, but the directory must
		// be a file-system directory.
		schema = XMLFileLoader.getSchema(ConfigurationLoaderUtils.getAttribute(element, "schema", ns));
		externalLocation = XMLFileLoader.getDirectory(ConfigurationLoaderUtils.getAttribute(element, "directory", ns));
	}

	public Namespace getNamespace() {
		return namespace;
	}

	public URL getSchema() {
		return schema;
	}

	public File getExternalLocation() {
		return externalLocation;
	}
}
