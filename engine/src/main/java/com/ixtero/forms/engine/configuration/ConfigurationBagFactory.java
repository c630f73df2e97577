package com.ixtero.forms.engine.configuration;

import com.ixtero.forms.api.configuration.ConfigurationException;

import org.jdom2.Element;
import org.jdom2.Namespace;

public class ConfigurationBagFactory {

	public ConfigurationBagFactory() {
	}

	/**
	 * Loads configurations from an XML element. Either the child elements
	 * held in the element are used, or, when an external element is present,
	 * the configuration files in the external directory are loaded.
	 *
	 *  <pre>
	 * &lt;pipelines&gt;
	 *    &lt;pipeline id="123" /&gt;
	 *    &lt;pipeline id="456" /&gt;
	 * &lt;/pipelines&gt;
	 * </pre>
	 */
	public  ConfigurationBag loadConfigurationBag(final Element source,
                                                               final Namespace namespace,
                                                               final String childElementName,
                                                               final ConfigurationLoader loader,
                                                               final boolean failOnLoadError)
            throws ConfigurationException {

		boolean guard = XMLFileLoader.loaderGuard;
		// The source must not be null. With assertions off, a null source fails at getChild with a
		// NullPointerException.
		assert source != null;

		// An 'external' child switches from the inline child elements to a directory of
		// separate configuration files.
		final Element child = source.getChild("external", namespace);

		if (child == null) {

			StaticConfigurationBag bag = new StaticConfigurationBag(
                    loader,
                    source.getChildren (childElementName, namespace), namespace,
                    failOnLoadError);

			if (!guard) {
				return bag;
			}
		}

		// External elements supplied, so create a directory based configuration bag.
		ExternalElementDefinition eed = new ExternalElementDefinition(
				child, namespace);

		DynamicXMLConfigurationBag xcb = new DynamicXMLConfigurationBag(
				loader, eed.getNamespace(), eed.getSchema(), eed
						.getExternalLocation(), failOnLoadError);
		// The directory bag is filled eagerly. With failOnLoadError set, a bad file makes bag
		// creation fail rather than a later lookup.
		xcb.loadConfigurations();
		return xcb;
	}
}
