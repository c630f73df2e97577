/*
 * Holds a pipe declared either by a friendly type name or by a class name, on top of the id and
 * parameters kept by PipeConfiguration. The constructor rejects only the case where type, class
 * name and id are all null. A configuration with just an id is therefore accepted. Setting both
 * type and class name also passes, and QFormsPipeFactory then uses the type.
 */
package com.ixtero.forms.engine.retrieval.pipeline.configuration;

import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ParameterSet;

/**
 * Single Pipe.
 */
public class GenericPipeConfiguration extends PipeConfiguration
{
    private final String type;
    private final String className;

    public GenericPipeConfiguration
    (
    		String id  			// Can be NULL
    		, String type 		// Can be NULL, i.e. externally configured pipe.
            , String className  // Can be NULL, i.e. externally configured pipe.
            , ParameterSet parameters
    )
            throws ConfigurationException
    {
    	super (
    		id
    		,parameters
    	);

    	this.type = type;
    	this.className = className;

    	if (type == null && className == null && id == null)
    	{
            throw new ConfigurationException ( 
            	"Both the type and the class name of this pipe are null.  One of type and class name must be not null, or an id must be specifed to link to an externally defined pipe." 
            );
    	}
    }

    public String getType()
    {
        return type;
    }

    public String getClassName()
    {
        return className;
    }

}//EndClass: GenericPipeConfiguration
