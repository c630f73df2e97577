/*
 * Turns a transformer configuration into a Transformer. A known type name is built directly;
 * otherwise the class name is loaded and constructed by reflection with the parameter set. Every
 * failure is reported as a ConfigurationException, so callers handle a single error type.
 */
package com.ixtero.forms.engine.transformer.transformers;

import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.api.transformer.Transformer;

import java.lang.reflect.InvocationTargetException;

/**
 * Creates transformers by type name ("xslt") or by class name.
 */
public class TransformerFactory
{
    /**
     * 'type' takes precedence; the class name is used only when type is null. A transformer class
     * needs a public constructor taking a single ParameterSet.
     */
    public static Transformer createTransformer(String type, String className, ParameterSet parameters) throws ConfigurationException
    {
        if (type != null)
        {
            // The type comparison ignores case, so "XSLT" and "Xslt" also select the XSLT
            // transformer.
            if (type.equalsIgnoreCase(XSLTTransformer.TYPE))
            {
                return new XSLTTransformer(parameters);
            }
            // An unknown type fails even when a class name is also given, because the class name
            // is never reached once a type is set.
            throw new ConfigurationException("Unable to create transformer, unrecognised type '" + type + "'.");
        }
        if (className == null)
        {
            throw new ConfigurationException("Unable to create transformer, you must specify one of the 'type' or 'class' properties.");
        }
        try
        {
            // The class is loaded with this class's own loader. getConstructor finds only public
            // constructors, so a non-public one fails with NoSuchMethodException.
            return (Transformer) TransformerFactory.class.getClassLoader().loadClass(className).getConstructor(new Class[] {ParameterSet.class}).newInstance(new Object[] {parameters});
        }
        catch (ClassCastException e)
        {
            // A class that loads and constructs but does not implement Transformer fails the cast
            // and ends up here.
            throw new ConfigurationException("Error creating new transformer of class '" + className + "'", e);
        }
        catch (ClassNotFoundException e)
        {
            throw new ConfigurationException("Error creating new transformer of class '" + className + "'", e);
        }
        catch (InstantiationException e)
        {
            // This is thrown when the class is abstract or an interface.
            throw new ConfigurationException("Error creating new transformer of class '" + className + "'", e);
        }
        catch (InvocationTargetException e)
        {
            // A constructor that throws, even with its own ConfigurationException, ends up here
            // with that exception as the cause.
            throw new ConfigurationException("Error creating new transformer of class '" + className + "'", e);
        }
        catch (NoSuchMethodException e)
        {
            throw new ConfigurationException("Error creating new transformer of class '" + className + "'", e);
        }
        catch (IllegalAccessException e)
        {
            // Every reflection failure gets the same message, so the cause is the only detail that
            // tells them apart.
            throw new ConfigurationException("Error creating new transformer of class '" + className + "'", e);
        }
    }
}
