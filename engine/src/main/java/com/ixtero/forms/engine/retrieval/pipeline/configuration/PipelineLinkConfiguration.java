/*
 * Adds no fields to PipeConfiguration; its type alone marks the element as a link, and the id and
 * parameters go to the base class.
 */
package com.ixtero.forms.engine.retrieval.pipeline.configuration;

import com.ixtero.forms.api.configuration.ParameterSet;

/**
 * A pipeline element inside a pipeline: a link to another pipeline by id.
 */
public class PipelineLinkConfiguration extends PipeConfiguration
{
	public PipelineLinkConfiguration
	(
		String id
		,ParameterSet parameters
	)
	{
		super (
				id
				,parameters
		);
	}//Constructor

}//EndClass: PipelineLinkConfiguration
