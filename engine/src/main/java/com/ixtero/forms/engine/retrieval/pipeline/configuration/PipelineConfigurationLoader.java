/*
 * Reads a pipeline XML element into a PipelineConfiguration whose pipes keep the document order of
 * the element's children. Each child goes to a PipeConfigurationLoader, which selects the pipe
 * kind by element name. The result is then paired with a trigger condition read from an optional
 * condition child, and children without one get PipeCondition.UNCONDITIONAL. The two load forms
 * differ only in whether the pipeline id comes from the id attribute or from the caller.
 */
package com.ixtero.forms.engine.retrieval.pipeline.configuration;

import com.ixtero.forms.api.configuration.Configuration;
import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.retrieval.pipe.PipeCondition;
import com.ixtero.forms.engine.configuration.ConfigurationLoader;
import com.ixtero.forms.engine.configuration.ConfigurationLoaderUtils;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;
import org.jdom2.Namespace;

public class PipelineConfigurationLoader implements ConfigurationLoader
{
	public static final String NAMESPACE = "http://orionhealth.com/soprano/forms/retrieval-engine/pipeline";
	
	private final PipeConfigurationLoader pipeLoader = new PipeConfigurationLoader();
		
	public Configuration load ( Element parent , Namespace namespace )
		throws ConfigurationException
	{	
		String pipelineId = parent.getAttributeValue("id");
		
		List<PipelinedPipeConfiguration> pipedPipes = new ArrayList<PipelinedPipeConfiguration>();
		
		// getChildren() with no argument returns child elements in every namespace. Each of them
		// must therefore be a pipe element the pipe loader recognises, or loading fails with
		// IllegalArgumentException.
		for ( Element element : parent.getChildren() )
		{
			pipedPipes.add ( loadPipelinedPipe ( element , namespace ) );
		}
		return new PipelineConfiguration (
				pipelineId
				,pipedPipes
		);
		
	}//EndFunction: load

	public Configuration load ( String id , Element parent , Namespace namespace )
		throws ConfigurationException
	{	
		List<PipelinedPipeConfiguration> pipedPipes = new ArrayList<PipelinedPipeConfiguration>();
		
		for ( Element element : parent.getChildren() )
		{
			pipedPipes.add ( loadPipelinedPipe ( element , namespace ) );
		}
		return new PipelineConfiguration(
			id
			,pipedPipes
		);
	}

	private PipelinedPipeConfiguration loadPipelinedPipe ( Element parent , Namespace namespace )
		throws ConfigurationException
	{
		// The cast assumes the pipe loader's result is a PipeConfiguration, since
		// PipelinedPipeConfiguration is built from that type.
		PipeConfiguration pipeConfig = (PipeConfiguration)pipeLoader.load ( parent , namespace );
				
		/** 
		 * Load trigger conditions, if any 
		 */
		PipeCondition pipeCondition = PipeCondition.UNCONDITIONAL;
				
		Element conditionElement = parent.getChild ( "condition" , namespace );
		if ( conditionElement != null )
		{
			
			String parameter = ConfigurationLoaderUtils.getChildText ( conditionElement , "parameter" , namespace );
			String operator = ConfigurationLoaderUtils.getChildText ( conditionElement , "operator" , namespace );
			Element valueElement = conditionElement.getChild ( "value" , namespace );
			// An xsi:nil value of "true", in any case, yields a null condition value, which keeps
			// an explicit null distinct from an empty string. Any other nil value, or no nil
			// attribute, uses the element's text. getValue joins the text of all descendants.
			String nil = valueElement.getAttributeValue("nil" , Namespace.getNamespace("http://www.w3.org/2001/XMLSchema-instance"));
			String value;
			if ( "true".equalsIgnoreCase(nil) )
			{
				value=null;
			}
			else
			{
				value = valueElement.getValue();
			}
			pipeCondition = new PipeCondition ( 
				parameter
				,operator
				,value
			); 
		}

		return new PipelinedPipeConfiguration(
				pipeConfig
				,pipeCondition
		);
		
	}//EndFunction: loadPipelinedPipe

}//EndClass: PipelineConfigurationLoader
