/*
 * Immutable holder of a pipeline's id and its ordered pipe list. The list is stored and returned
 * as the same reference, not a copy, so changes made through it are seen by every holder.
 */
package com.ixtero.forms.engine.retrieval.pipeline.configuration;

import com.ixtero.forms.api.configuration.Configuration;

import java.util.List;

/**
 * A pipeline: its id and its pipes, each a PipelinedPipeConfiguration, in the order they run.
 */
public class PipelineConfiguration implements Configuration
{
	private final String id;
	private final List pipes;

	public PipelineConfiguration
	(
		String id
		,List pipes
	)
	{
		this.id = id;
		this.pipes = pipes;
	}//Constructor

	@Override
	public String getId()
	{
		return id;
	}

	public List getPipes()
	{
		return pipes;
	}

}//EndClass: PipelineConfiguration
