package com.ixtero.forms.engine.transformer;

import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.engine.configuration.ConfigurationBag;
import com.ixtero.forms.engine.configuration.ConfigurationBagFactory;
import com.ixtero.forms.engine.configuration.ConfigurationLoaderUtils;
import com.ixtero.forms.engine.configuration.DynamicXMLConfigurationBag;

import java.io.File;
import java.net.URL;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * Helper class for loading a TransformationEngineConfiguration.
 */
public class TransformationEngineConfigurationLoader
{
    /**
     * Creates the TransformationEngineConfiguration from the XMl.
     * 
     * @param root The root of the transformers XML - may or may not be needed
     * to find the 'transforms' element depending on which view of the XML is used.
     * @param namespace The namespace to use.
     * @param fail Whether to fail or proceed if a transform fails to load.
     * @return The TransformationEngineConfiguration.
     * @throws ConfigurationException If the TransformationEngineConfiguration 
     * fails to load..
     */
    public TransformationEngineConfiguration load(Element root, Namespace namespace, boolean fail) throws ConfigurationException 
    {
        ConfigurationBagFactory factory = new ConfigurationBagFactory();
        
        // Each "transform" entry under the root's "transforms" child is loaded by a
        // TransformationConfigurationLoader. The fail flag decides whether one bad entry stops the
        // whole load.
        ConfigurationBag bag = factory.loadConfigurationBag(ConfigurationLoaderUtils.getChild(root, "transforms", namespace), namespace, "transform", new TransformationConfigurationLoader(), fail);
        
        return new TransformationEngineConfiguration(bag);
    }
    
    /**
     * Reads configurations from a directory, validated against the schema, instead of from a single
     * root element.
     */
    public TransformationEngineConfiguration load(Namespace namespace, URL schemaUrl, File directory, boolean fail) throws ConfigurationException
    {
        DynamicXMLConfigurationBag bag = new DynamicXMLConfigurationBag(new TransformationConfigurationLoader(), namespace, schemaUrl, directory, fail);
        // Configurations are loaded here so they are present when an engine constructor iterates
        // getAll().
        bag.loadConfigurations();
        return new TransformationEngineConfiguration(bag);
    }
}
