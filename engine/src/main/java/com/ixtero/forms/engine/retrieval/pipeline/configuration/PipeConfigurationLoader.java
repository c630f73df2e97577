/*
 * Turns one pipe XML element into a configuration object, choosing the kind by the element's local
 * name: pipeline, pipe, tabular-datasource-pipe, tabular-datasource-context-pipe or
 * xml-datasource-context-pipe. The two-argument load reads the id attribute and defers to the
 * three-argument form. That form gathers the element's parameters first and then calls the
 * matching private loader. The datasource-based loaders share loadDatasourceName and build their
 * column or context mappings from child elements in document order.
 */
package com.ixtero.forms.engine.retrieval.pipeline.configuration;

import com.ixtero.forms.api.configuration.Configuration;
import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.engine.configuration.ConfigurationLoader;
import com.ixtero.forms.engine.configuration.ConfigurationLoaderUtils;
import com.ixtero.forms.engine.retrieval.pipeline.pipes.ColumnMapping;
import com.ixtero.forms.engine.retrieval.pipeline.pipes.Operation;
import com.ixtero.forms.engine.utility.StringPair;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;
import org.jdom2.Namespace;

public class PipeConfigurationLoader implements ConfigurationLoader
{
	public Configuration load ( Element parent , Namespace namespace ) 
		throws ConfigurationException
	{
		String id = parent.getAttributeValue ( "id" );

		return load ( id , parent , namespace );
	}

	/**
	 * The id is used as given, so a caller may supply one other than the element's own attribute.
	 * Parameters are read before dispatch, so every pipe kind receives them. JDOM's getName
	 * returns the local name, so any namespace prefix does not affect the comparison.
	 */
	public Configuration load (	String id , Element parent , Namespace namespace ) 
		throws ConfigurationException
	{
		/** 
		 * Load parameters, if any 
		 */
		ParameterSet parameters = ConfigurationLoaderUtils.getParameterSet ( parent , namespace );
	    
		/** 
		 * Load pipe 
		 */
		if ( "pipeline".equals(parent.getName()) )
		{
			// A pipeline element yields only a link carrying its id and parameters; its child
			// elements are not read here.
			return new PipelineLinkConfiguration (
					id
					,parameters
			);
		}
		else if ( "tabular-datasource-pipe".equals(parent.getName()) )
		{
			return loadTabularDatasourcePipe (
					id
					,parameters
					,parent
					,namespace
			);
		}
		else if ( "pipe".equals(parent.getName()) )
		{
			return loadPipe (
					id
					,parameters
					,parent
					,namespace
			);
		}
		else if ( "tabular-datasource-context-pipe".equals(parent.getName()) )
		{
			return loadTabularDatasourceContextPipe (
					id
					,parameters
					,parent
					,namespace
			);
		}
		else if ( "xml-datasource-context-pipe".equals(parent.getName()) )
		{
			return loadXmlDatasourceContextPipe (
					id
					,parameters
					,parent
					,namespace
			);
		}
		else
		{
			// This is an unchecked exception, unlike the ConfigurationException thrown for other
			// bad input.
			throw new IllegalArgumentException ( "Unrecognised name '" + parent.getName() + "'" );
		}

	}//EndFunction: load

	private TabularDatasourcePipeConfiguration loadTabularDatasourcePipe(
			String id
			,ParameterSet parameters
			,Element parent
			,Namespace namespace
	)
	    throws ConfigurationException
	{
		String datasourceName = loadDatasourceName ( parent , namespace );

		Element insertionRootElement = ConfigurationLoaderUtils.getChild ( parent , "insertion-root" , namespace );

		Operation operation = Operation.getOperation ( ConfigurationLoaderUtils.getAttribute ( insertionRootElement , "operation" , namespace ) );
		String insertionRoot = insertionRootElement.getText();

		// Only the exact text "." combined with APPEND is rejected. UPDATE on "." passes, and so
		// does APPEND on any other path such as "rows/row".
		if ( Operation.APPEND == operation && ".".equals ( insertionRoot ) )
		{
			throw new ConfigurationException ( 
				"The root instance data element (.) cannot be appended to, because it can only occur once. Either place your repeating data element as a child of the root instance element, or change the pipe operation to '" + Operation.UPDATE + "'." 
			);
		}

		// Both attributes are optional, are read without the namespace, and stay null when absent.
		String modelXPath = insertionRootElement.getAttributeValue ( "model" );
		String instanceXPath = insertionRootElement.getAttributeValue ( "instance" );

		List<ColumnMapping> columnMappings = new ArrayList<ColumnMapping>();
		Element mappingsElement = ConfigurationLoaderUtils.getChild ( parent , "column-mapping" , namespace );
		for ( Element columnElement : mappingsElement.getChildren ( "column" , namespace ) )
		{
			ColumnMapping mapping = null;
			String name = ConfigurationLoaderUtils.getAttribute ( columnElement , "name" , namespace );
			String requiredAttr = columnElement.getAttributeValue("required");
			String copyIntoContextAs = columnElement.getAttributeValue("copyIntoContextAs");
			// Column paths are trimmed, unlike the insertion-root text read above with getText.
			String xpath = columnElement.getTextTrim();
			
			// A column is required unless its attribute is exactly "false". A missing attribute
			// (null) gives true, and so does "False", because equals is case-sensitive.
			boolean required = !String.valueOf(false).equals(requiredAttr); 
			
			mapping = new ColumnMapping(name,required,xpath,copyIntoContextAs);
			columnMappings.add ( mapping );
		}

		TabularDatasourcePipeConfiguration config = new TabularDatasourcePipeConfiguration 
		(
			id
			, parameters
			, datasourceName 
			, insertionRoot
			, operation
			, modelXPath
			, instanceXPath  
			, columnMappings
		);
		return config;
	}//EndFunction: loadTabularDatasourcePipe

	private GenericPipeConfiguration loadPipe (
			String id
			,ParameterSet parameters
			,Element parent
			,Namespace namespace
	) 
	    throws ConfigurationException
	{
		// Either attribute may be null; GenericPipeConfiguration decides whether the combination,
		// together with the id, is acceptable.
		String type = parent.getAttributeValue ( "type" );
		String clazz = parent.getAttributeValue ( "class" );

		return new GenericPipeConfiguration ( 
				id
				,type
				,clazz
				,parameters 
		);
	}

	private Configuration loadXmlDatasourceContextPipe (
			String id
			,ParameterSet parameters
			,Element parent
			,Namespace namespace
	) 
	    throws ConfigurationException
	{
		String datasourceName = loadDatasourceName ( parent , namespace );
		
		List<StringPair> contextBindings = new ArrayList<StringPair>();
		Element bindingsElement = ConfigurationLoaderUtils.getChild ( parent , "mappings" , namespace );
		for ( Element bindingElement : bindingsElement.getChildren ( "mapping" , namespace ) )
		{
			String xpath = ConfigurationLoaderUtils.getAttribute ( bindingElement , "path" , namespace );
			String contextKey = ConfigurationLoaderUtils.getAttribute ( bindingElement , "context" , namespace );
			
			// Only a zero-length key is rejected; a key of spaces passes this check.
			if ( contextKey.length() == 0 )
			{
				throw new ConfigurationException ( 
					"Use empty string as context key is confusing."
				);
			}
			
			// Each pair holds the XPath first and the context key second.
			contextBindings.add ( new StringPair ( xpath , contextKey ) );
		}

		return new XMLDataContextAppenderPipeConfiguration ( 
				id
				,parameters
				,datasourceName 
				,contextBindings  
		);
		
	}//EndFunction: loadXmlDatasourceContextPipe

	private Configuration loadTabularDatasourceContextPipe (String id ,ParameterSet parameters ,Element parent ,Namespace namespace ) 
	    throws ConfigurationException
	{
		String datasourceName = loadDatasourceName ( parent , namespace );
		
		List<ColumnMapping> columnMappings = new ArrayList<ColumnMapping>();
		Element mappingsElement = ConfigurationLoaderUtils.getChild ( parent , "column-mapping" , namespace );
		for ( Element columnElement : mappingsElement.getChildren ( "column" , namespace ) )
		{
			ColumnMapping mapping = null;
			String name = ConfigurationLoaderUtils.getAttribute ( columnElement , "name" , namespace );
			String xpath = columnElement.getTextTrim();
			// Context mappings are never required and never copy a value into the context under
			// another name.
			mapping = new ColumnMapping ( name , false , xpath , null );
			columnMappings.add ( mapping );
		}

		return new TabularDatasourceContextAppenderPipeConfiguration ( 
				id
				,parameters
				,datasourceName 
				,columnMappings  
		);
		
	}//EndFunction: loadTabularDatasourceContextPipe

	/**
	 * Shared by all three datasource-based pipe kinds; it takes the name attribute of the
	 * datasource child.
	 */
	private String loadDatasourceName ( Element parent , Namespace namespace ) 
		throws ConfigurationException
	{
		Element datasourceElement = ConfigurationLoaderUtils.getChild ( parent , "datasource" , namespace );
		return ConfigurationLoaderUtils.getAttribute ( datasourceElement , "name" , namespace );

	}//EndFunction: loadDatasourceName

}//PipeConfigurationLoader
