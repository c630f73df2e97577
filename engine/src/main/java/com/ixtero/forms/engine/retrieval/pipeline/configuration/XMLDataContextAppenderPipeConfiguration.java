package com.ixtero.forms.engine.retrieval.pipeline.configuration;

import com.ixtero.forms.api.configuration.ParameterSet;

import java.util.List;

/**
 * Context insertion pipe, used to insert values from an XML Datasource into the data context.
 */
public class XMLDataContextAppenderPipeConfiguration extends PipeConfiguration
{
	private final String datasourceName;
	private final List xmlContextMappings;

	public XMLDataContextAppenderPipeConfiguration 
	(
		String id
		,ParameterSet parameters
		,String datasourceName
		,List xmlContextMappings
	)
    {
		super (
				id
				,parameters
		);

		this.datasourceName = datasourceName;
		// The list is stored as passed, not copied, so changes the caller makes after construction
		// show through the getter.
		this.xmlContextMappings = xmlContextMappings;
    }
	
	public String getDatasourceName()
	{
		return datasourceName;
	}

	/**
	 * Returns the stored list itself, not a read-only view.
	 */
	public List getXmlContextMappings()
	{
		return xmlContextMappings;
	}

	public static boolean flag=false;
}//EndClass: XMLDataContextAppenderPipeConfiguration
