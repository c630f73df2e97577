/*
 * Wraps the bag of transformation configurations so it can be passed to a transformation engine as
 * a single object.
 */
package com.ixtero.forms.engine.transformer;

import com.ixtero.forms.engine.configuration.ConfigurationBag;

/**
 * The configuration of a transformation engine: the bag of its transformation configurations.
 */
public class TransformationEngineConfiguration
{
    private final ConfigurationBag transformationConfigurations;

    public TransformationEngineConfiguration(ConfigurationBag transformationConfigurations)
    {
        // The bag is kept as it is passed in, not copied.
        this.transformationConfigurations = transformationConfigurations;
    }

    public ConfigurationBag getTransformationConfigurations()
    {
        return transformationConfigurations;
    }
}
