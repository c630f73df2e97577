/*
 * Serves stack configurations by id. The caching and file lookup come from
 * ConfigurationRepository, and the reading comes from StackConfigurationLoader.
 */
package com.ixtero.forms.engine.submission.configuration;

import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.engine.configuration.ConfigurationRepository;

import net.sf.ehcache.Cache;

/**
 * The repository of submission stack configurations: one file per stack id in the configured
 * directory, read with the StackConfigurationLoader.
 */
public class StackConfigurationRepository extends ConfigurationRepository {

	public StackConfigurationRepository(ParameterSet parameters, Cache cache) throws ConfigurationException {
		// Every repository instance gets its own loader, and the repository parameters and the
		// cache are passed on unchanged.
		super(parameters, new StackConfigurationLoader(), cache);
	}

	public StackConfiguration getStackConfiguration(String id) throws ConfigurationException {
		// The cast holds only if the loader produces StackConfiguration objects; anything else
		// throws ClassCastException.
		return (StackConfiguration) super.getConfiguration(id);
	}
}
