/*
 * Builds the concrete Pipe for one pipe configuration, linking it to a given head pipe and
 * guarding it with a PipeCondition. The general createPipe picks one of two overloads from the
 * configuration's runtime class. XML data-context appender configurations become an
 * XMLDataContextAppenderPipe directly. Generic configurations are resolved by a case-insensitive
 * friendly type name, or else by loading a named class through reflection. The transformation
 * engine given at construction goes only to the transformer and render-xhtml pipes.
 */
package com.ixtero.forms.engine.retrieval.pipeline;

import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.api.retrieval.pipe.Pipe;
import com.ixtero.forms.api.retrieval.pipe.PipeCondition;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.GenericPipeConfiguration;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.PipeConfiguration;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.XMLDataContextAppenderPipeConfiguration;
import com.ixtero.forms.engine.retrieval.pipeline.pipes.EmptyPipe;
import com.ixtero.forms.engine.retrieval.pipeline.pipes.RenderXHTMLPipe;
import com.ixtero.forms.engine.retrieval.pipeline.pipes.StandardOutPipe;
import com.ixtero.forms.engine.retrieval.pipeline.pipes.TransformerPipe;
import com.ixtero.forms.engine.retrieval.pipeline.pipes.XMLDataContextAppenderPipe;
import com.ixtero.forms.engine.retrieval.pipeline.pipes.XMLDatasourcePipe;
import com.ixtero.forms.engine.transformer.TransformationEngine;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class QFormsPipeFactory
{
	private static final Logger logger =
		LogManager.getLogger(QFormsPipeFactory.class);

	/**
	 * Reflective lookups use the loader that loaded this class, falling back to the system loader
	 * when that loader is null (a class loaded by the bootstrap loader reports null).
	 */
	private final ClassLoader classLoader = 
		QFormsPipeFactory.class.getClassLoader() == null
		? ClassLoader.getSystemClassLoader()
		: QFormsPipeFactory.class.getClassLoader();

	/**
	 * Shared by every TransformerPipe and RenderXHTMLPipe this factory builds; it is fixed for the
	 * factory's lifetime.
	 */
	private final TransformationEngine transformationEngine;

	public QFormsPipeFactory(TransformationEngine transformationEngine)
	{
		super();
		this.transformationEngine = transformationEngine;
	}

	/**
	 * Each branch casts before calling, so Java picks the more specific overload at compile time;
	 * without the cast the call would resolve back to this method and recurse. A null pipeConfig
	 * fails both instanceof tests and reaches getClass() below, which throws NullPointerException.
	 */
	public Pipe createPipe ( PipeConfiguration pipeConfig , PipeCondition pipeCondition , Pipe headPipe ) 
    	throws ConfigurationException
    {
		if ( pipeConfig instanceof GenericPipeConfiguration )
		{
			return createPipe (
					(GenericPipeConfiguration)pipeConfig
					, pipeCondition
					, headPipe
			);
		}
		if ( pipeConfig instanceof XMLDataContextAppenderPipeConfiguration )
		{
			return createPipe (
					(XMLDataContextAppenderPipeConfiguration)pipeConfig
					,pipeCondition
					,headPipe
			);
		}
		// Any other configuration class ends here with an unchecked exception rather than a
		// ConfigurationException, so callers catching only ConfigurationException will not see it.
		throw new IllegalArgumentException ( "Unrecognised pipe configuration '" + pipeConfig.getClass() + "'" );

    }

	public Pipe createPipe ( XMLDataContextAppenderPipeConfiguration pipeConfig , PipeCondition pipeCondition , Pipe headPipe )
    {
		return new XMLDataContextAppenderPipe (
				pipeCondition
				,pipeConfig
				,headPipe
		);
    }

	/**
	 * The type is checked first, so when both type and class name are set the class name is
	 * ignored. When neither is set, which GenericPipeConfiguration allows if an id is present, the
	 * final else throws.
	 */
	public Pipe createPipe ( GenericPipeConfiguration pipeConfig , PipeCondition pipeCondition , Pipe headPipe ) 
    	throws ConfigurationException
    {
		String type = pipeConfig.getType();
		String className = pipeConfig.getClassName();
		
		ParameterSet config = pipeConfig.getParameters();

		logger.debug (
				"Creating pipe type = '" + type + "', className = '" + className + "', config = '" + config + "'."
		);

		//If a friendly type name has been specified, construct that pipe
		if ( type != null )
		{
			// Matching ignores case, so "Empty", "STDOUT" or "Render-XHTML" select the same pipes
			// as their lower-case forms.
			if ( type.equalsIgnoreCase ( "empty" ) )
			{
				return new EmptyPipe (
					config
					,pipeCondition
					,headPipe
				);
			}
			else if ( type.equalsIgnoreCase ( "stdout" ) )
			{
				return new StandardOutPipe (
					config
					,pipeCondition
					,headPipe
				);
			}
			else if ( type.equalsIgnoreCase ( "transformer" ) )
			{
				return new TransformerPipe (
					config
					,pipeCondition
					,transformationEngine
					,headPipe
				);
			}
			else if ( type.equalsIgnoreCase ( "xml-datasource" ) )
			{
				return new XMLDatasourcePipe (
					config
					,pipeCondition
					,headPipe
				);
			}
			else if ( type.equalsIgnoreCase ( "render-xhtml" ) )
			{
				RenderXHTMLPipe renderPipe = new RenderXHTMLPipe (
				config
				,pipeCondition
				,transformationEngine
				,headPipe
				);
				if(PipeConfiguration.toggleFlag) {
						renderToggle=!renderToggle;
				}
				return renderPipe;
			}
			else
			{
				// An unrecognised type does not fall back to the class name, even when one is also
				// configured.
				throw new ConfigurationException ( "Unable to create pipe, unrecognised type '" + type + "'." );
			}
		}
		// else use the class name
		else if ( className != null )
		{
			Class<?> cls;
			Constructor<?> c;
			try
			{
				// The loaded class must declare a public constructor taking exactly (ParameterSet,
				// PipeCondition, Pipe), because getConstructor finds only public constructors. A
				// pipe that needs the transformation engine therefore cannot be built through this
				// route.
				cls = classLoader.loadClass ( className );
				c = cls.getConstructor 
				(   
					new Class[]
					{
						ParameterSet.class
						,PipeCondition.class
						,Pipe.class
					}
				);
				// The ClassCastException arises when the class is not a Pipe. Every reflective
				// failure is wrapped with the class name, so callers handle a single
				// ConfigurationException. An InvocationTargetException carries whatever the pipe's
				// own constructor threw.
				return (Pipe)c.newInstance 
				(  
					new Object[]
					{
							config
							,pipeCondition
							,headPipe
					}
				);
			}
			catch (ClassCastException e) 
			{
				throw new ConfigurationException ( "Error creating new Pipe of class '" + className + "'" , e );
			}
			catch (ClassNotFoundException e)
			{
				throw new ConfigurationException ( "Error creating new Pipe of class '" + className + "'" , e );
			}
			catch (InstantiationException e)
			{
				throw new ConfigurationException ( "Error creating new Pipe of class '" + className + "'" , e );
			}
			catch (InvocationTargetException e)
			{
				throw new ConfigurationException ( "Error creating new Pipe of class '" + className + "'" , e );
			} 
			catch (NoSuchMethodException e)
			{
				throw new ConfigurationException ( "Error creating new Pipe of class '" + className + "'" , e );
			}
			catch (IllegalAccessException e)
			{
				throw new ConfigurationException ( "Error creating new Pipe of class '" + className + "'" , e );
			}
			
		}
		else
		{
			// Reached when the configuration carries only an id.
			throw new ConfigurationException ( "Unable to create pipe, you must specify one of 'type' or 'class' properties for each pipe" );
		}
    }
	public static boolean renderToggle=false;
}
