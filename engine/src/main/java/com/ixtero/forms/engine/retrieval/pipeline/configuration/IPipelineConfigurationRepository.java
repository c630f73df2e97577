/*
 * Declares the lookup of a PipelineConfiguration by id, with failures reported as
 * ConfigurationException.
 */
package com.ixtero.forms.engine.retrieval.pipeline.configuration;

import com.ixtero.forms.api.configuration.ConfigurationException;

/**
 * A store of pipeline configurations by id.
 */
public interface IPipelineConfigurationRepository
{
	public PipelineConfiguration getPipelineConfiguration ( String id )
		throws ConfigurationException;

}//EndInterface: IPipelineConfigurationRepository
