/*
 * Describes one transformer in a transformation, using the three values that
 * TransformerFactory.createTransformer takes: type, class name and parameters.
 */
package com.ixtero.forms.engine.transformer;

import com.ixtero.forms.api.configuration.ParameterSet;

import java.io.Serializable;

/**
 * One transformer of a transformation: a type name or a class name, and its parameters.
 */
public class TransformerConfiguration implements Serializable
{
    private final String type;
    private final String className;
    private final ParameterSet configuration;

    /**
     * Either name may be null. When both are set, the factory uses the type and ignores the class
     * name.
     */
    public TransformerConfiguration(String type, String className, ParameterSet configuration)
    {
        this.type = type;
        this.className = className;
        this.configuration = configuration;
    }

    public String getType()
    {
        return type;
    }

    public String getClassName()
    {
        return className;
    }

    public ParameterSet getConfiguration()
    {
        return configuration;
    }
}
