/*
 * Extends the common pipe configuration with the name of the tabular datasource to read and the
 * list of column mappings to apply. The id and parameters go to the base class. The name and list
 * are stored as given, and the list is neither copied nor checked.
 */
package com.ixtero.forms.engine.retrieval.pipeline.configuration;

import com.ixtero.forms.api.configuration.ParameterSet;

import java.util.List;

/**
 * Context insertion pipe, used to insert the first row of a tabular datasource into the data
 * context through its column mappings.
 */
public class TabularDatasourceContextAppenderPipeConfiguration extends PipeConfiguration
{
	private final String datasourceName;
	private final List columnMappings;

	public TabularDatasourceContextAppenderPipeConfiguration
	(
		String id
		,ParameterSet parameters
		,String datasourceName
		,List columnMappings
	)
	{
		super (
				id
				,parameters
		);

		this.datasourceName = datasourceName;
		this.columnMappings = columnMappings;
	}//Constructor

	public String getDatasourceName()
	{
		return datasourceName;
	}

	public List getColumnMappings()
	{
		return columnMappings;
	}

}//EndClass: TabularDatasourceContextAppenderPipeConfiguration
