/*
 * Turns a transformation XML element into a TransformationConfiguration. The id comes either from
 * the element's id attribute or from the caller. Each transformer child element becomes a
 * TransformerConfiguration holding its type, class and parameter set.
 */
package com.ixtero.forms.engine.transformer;

import com.ixtero.forms.api.configuration.Configuration;
import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.engine.configuration.ConfigurationLoader;
import com.ixtero.forms.engine.configuration.ConfigurationLoaderUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom2.Element;
import org.jdom2.Namespace;

public class TransformationConfigurationLoader implements ConfigurationLoader
{
    /**
     * @see com.ixtero.forms.engine.configuration.ConfigurationLoader#load(org.jdom2.Element, org.jdom2.Namespace)
     */
    @Override
    public Configuration load(Element element, Namespace namespace) throws ConfigurationException
    {
        String id = ConfigurationLoaderUtils.getAttribute(element, "id", namespace);
        return load(id, element, namespace);
    }
    
    /**
     * @see com.ixtero.forms.engine.configuration.ConfigurationLoader#load(java.lang.String, org.jdom2.Element, org.jdom2.Namespace)
     */
    @Override
    public Configuration load(String id, Element element, Namespace namespace) throws ConfigurationException
    {
        List transformers = new ArrayList();
        // Children are taken in document order, which is the order in which the engine applies the
        // transformers.
        List children = element.getChildren("transformer", namespace);
        Iterator iterator = children.iterator();
        
        while (iterator.hasNext())
        {
            Element childElement = (Element)iterator.next();
            transformers.add(loadTransformer(childElement, namespace));
            
        }
        
        // With no transformer children and no id, this throws ConfigurationException.
        return new TransformationConfiguration(id, transformers);
    }
    
    /**
     * Loads a transformer configuration.
     * 
     * @param transformer The element containing the transformer configuration.
     * @param namespace The namespace containing the configuration.
     * @return A transformer configuration.
     * @throws ConfigurationException If there is a problem loading the configuration.
     */
    public TransformerConfiguration loadTransformer(Element transformer, Namespace namespace) throws ConfigurationException
    {
        // These attributes are read without a namespace, so they must be unqualified. JDOM returns
        // null for an absent attribute, and the pair is passed on as-is to TransformerFactory.
        String type = transformer.getAttributeValue("type");
        String className = transformer.getAttributeValue("class");
        
        ParameterSet parameters = ConfigurationLoaderUtils.getParameterSet(transformer, namespace);
         
        return new TransformerConfiguration(type, className, parameters);
    }
}
