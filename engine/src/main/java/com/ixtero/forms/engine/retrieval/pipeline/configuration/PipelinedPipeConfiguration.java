/*
 * Pairs one pipe configuration with the PipeCondition that decides whether it runs; a
 * PipelineConfiguration holds a list of these in run order. Both fields are set once and returned
 * as given, with no null checks.
 */
package com.ixtero.forms.engine.retrieval.pipeline.configuration;

import com.ixtero.forms.api.retrieval.pipe.PipeCondition;

/**
 * One pipe of a pipeline together with the condition under which it runs.
 */
public class PipelinedPipeConfiguration
{
	private final PipeConfiguration pipeConfiguration;
	private final PipeCondition condition;

	public PipelinedPipeConfiguration
	(
		PipeConfiguration pipeConfiguration
		,PipeCondition condition
	)
	{
		this.pipeConfiguration = pipeConfiguration;
		this.condition = condition;
	}//Constructor

	public PipeConfiguration getPipeConfiguration()
	{
		return pipeConfiguration;
	}

	public PipeCondition getCondition()
	{
		return condition;
	}

}//EndClass: PipelinedPipeConfiguration
