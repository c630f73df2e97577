/*
 * Holds a transformation's id and its ordered list of transformer configurations, and requires at
 * least one of the two.
 */
package com.ixtero.forms.engine.transformer;

import com.ixtero.forms.api.configuration.Configuration;
import com.ixtero.forms.api.configuration.ConfigurationException;

import java.util.List;

public class TransformationConfiguration implements Configuration
{
    private final String id;
    private final List transforms;
    
    public TransformationConfiguration(String id, List transforms) throws ConfigurationException
    {
        // A null id with transformers describes an anonymous chain, and an id with an empty list
        // yields an empty chain.
        if (transforms.isEmpty() && id == null)
        {
            throw new ConfigurationException("You must specify either a transformation id or a list of transformers to apply.");
        }
        this.id = id;
        // The list is stored as passed, and getTransforms returns that same list.
        this.transforms = transforms;
    }
    
    /**
     * @see com.ixtero.forms.api.configuration.Configuration#getId()
     */
    @Override
    public String getId()
    {
        return id;
    }
    
    public List getTransforms()
    {
        return transforms;
    }
}
