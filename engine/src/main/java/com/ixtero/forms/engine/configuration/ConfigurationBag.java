package com.ixtero.forms.engine.configuration;

import com.ixtero.forms.api.configuration.Configuration;
import com.ixtero.forms.api.configuration.ConfigurationException;

import java.util.Collection;

/**
 * A set of configurations, looked up by id.
 */
public interface ConfigurationBag {

	/**
	 * @return every configuration in the bag (never null).
	 */
	public Collection getAll();

	/**
	 * A missing id is a ConfigurationNotFoundException.
	 */
	public Configuration getConfiguration(String id) throws ConfigurationException;

	/**
	 * @return true when the configuration with the id must be loaded again.
	 */
	public boolean hasChanged(String id) throws ConfigurationException;
}
