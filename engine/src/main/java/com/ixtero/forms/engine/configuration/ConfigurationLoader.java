package com.ixtero.forms.engine.configuration;

import com.ixtero.forms.api.configuration.Configuration;
import com.ixtero.forms.api.configuration.ConfigurationException;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * The two-argument load is used by directory bags, where the id comes from the parsed element. The
 * id form is used by ConfigurationRepository, which knows the requested id before parsing.
 */
public interface ConfigurationLoader {

	public Configuration load(Element element, Namespace ns)
			throws ConfigurationException;
    
    /**
     * 
     * @param id the id of the configuration
     * @param element the root element of the loaded XML
     * @param ns The appropriate namespace of the schema that is used to validate the loaded XML. This Namespace is 
     * defined in the configuration repository that uses the loader.
     * @return the loaded configuration
     * @throws ConfigurationException if the configuration cannot be loaded
     */
    public Configuration load(String id, Element element, Namespace ns)
            throws ConfigurationException;

}
