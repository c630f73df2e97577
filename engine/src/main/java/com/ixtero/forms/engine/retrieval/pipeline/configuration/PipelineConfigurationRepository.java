/*
 * Specialises ConfigurationRepository for pipelines. The constructor hands the parameters, a new
 * PipelineConfigurationLoader and the ehcache Cache to the base class. getPipelineConfiguration
 * narrows the base lookup result to a PipelineConfiguration.
 */
package com.ixtero.forms.engine.retrieval.pipeline.configuration;

import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.engine.configuration.ConfigurationRepository;

import net.sf.ehcache.Cache;

/**
 * Reads one pipeline file per id from the repository directory with the PipelineConfigurationLoader.
 */
public class PipelineConfigurationRepository extends ConfigurationRepository implements IPipelineConfigurationRepository
{
	public PipelineConfigurationRepository ( ParameterSet parameters , Cache cache )
		throws ConfigurationException
	{
		super (
				parameters
				,new PipelineConfigurationLoader()
				,cache
		);
	}

	@Override
	public PipelineConfiguration getPipelineConfiguration ( String id )
		throws ConfigurationException
	{
		// The cast throws ClassCastException if the base lookup returns any other type.
		return (PipelineConfiguration)super.getConfiguration ( id );
	}

}//EndClass: PipelineConfigurationRepository
