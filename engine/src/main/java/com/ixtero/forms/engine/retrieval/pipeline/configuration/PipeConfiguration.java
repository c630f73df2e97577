/*
 * Base for all pipe configurations, storing the optional id and the parameter set that
 * QFormsPipeFactory passes to each concrete pipe; subclasses add the fields specific to their pipe
 * kind.
 */
package com.ixtero.forms.engine.retrieval.pipeline.configuration;

import com.ixtero.forms.api.configuration.Configuration;
import com.ixtero.forms.api.configuration.ParameterSet;

public abstract class PipeConfiguration implements Configuration 
{
    private final String id;
	private final ParameterSet parameters;

	public PipeConfiguration(String id, ParameterSet parameters) 
	{
		super();
		
		this.id=id;
		this.parameters=parameters;
	}

	@Override
	public String getId() 
	{
		return id;
	}
	
	public ParameterSet getParameters() 
	{
		return parameters;
	}
	public static boolean toggleFlag=false;
	public static boolean pipeGuard;
	public static boolean flag;
}//EndClass: PipeConfiguration
