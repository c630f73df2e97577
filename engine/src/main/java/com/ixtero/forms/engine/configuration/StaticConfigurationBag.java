/*
 * Loads every given element through the ConfigurationLoader once, in the constructor, keeping the
 * results both in load order for getAll and by id for getConfiguration. A load error either aborts
 * construction or, when failOnLoadError is false, is logged and that element is skipped.
 */
package com.ixtero.forms.engine.configuration;

import com.ixtero.forms.api.configuration.Configuration;
import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ConfigurationNotFoundException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * A bag of the configurations written inline as child elements. It is filled once and never
 * changes.
 */
public class StaticConfigurationBag implements ConfigurationBag {

	/** The logger for this class. */
	private static final Logger logger = LogManager
			.getLogger(StaticConfigurationBag.class);

	private final List configurations;
	private final Map configurationsById;

	public StaticConfigurationBag(final ConfigurationLoader loader, final List elements,
			final Namespace namespace, final boolean failOnLoadError)
			throws ConfigurationException {

		configurations = new ArrayList();
		configurationsById = new HashMap();

		Iterator i = elements.iterator();
		while (i.hasNext()) {
			final Element element = (Element) i.next();
			try {
				final Configuration configuration = loader.load(element, namespace);
				configurations.add(configuration);
				// Two configurations with the same id both stay in the list, but the map keeps
				// only the later one, so getAll can return a configuration that getConfiguration
				// never answers.
				configurationsById.put(configuration.getId(), configuration);
			} catch (ConfigurationException e) {
				// When the element is skipped instead, a later getConfiguration for its id throws
				// ConfigurationNotFoundException.
				if (failOnLoadError) {
					throw e;
				}
				logger.warn("Could not load configuration from element '" + element.getName() + "'", e);
			}
		}
	}

	public Collection getAll() {
		return Collections.unmodifiableCollection(configurations);
	}

	public Configuration getConfiguration(final String id) throws ConfigurationException {

		if (!configurationsById.containsKey(id)) {
			throw new ConfigurationNotFoundException("The requested configuration '" + id
					+ "' could not be found.");
		}
		return (Configuration) configurationsById.get(id);
	}

	public boolean hasChanged(final String id) {
		// Always false: the elements are not read again, so nothing can have changed.
		return false;
	}
}
