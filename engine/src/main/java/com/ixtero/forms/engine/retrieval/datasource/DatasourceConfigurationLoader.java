/*
 * Builds a datasource configuration from an XML element by reading its type attribute and its
 * parameter set. An element with a cached child yields a CachedDatasourceConfiguration that
 * carries the child's refresh-period text. Otherwise a plain DatasourceConfiguration is returned.
 * The one-argument form takes the id from the element's id attribute and delegates to the other
 * form.
 */
package com.ixtero.forms.engine.retrieval.datasource;

import com.ixtero.forms.api.configuration.Configuration;
import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.engine.configuration.ConfigurationLoader;
import com.ixtero.forms.engine.configuration.ConfigurationLoaderUtils;

import org.jdom2.Element;
import org.jdom2.Namespace;

public class DatasourceConfigurationLoader implements ConfigurationLoader {

    @Override
    public Configuration load(Element e, Namespace namespace) throws ConfigurationException {
        return load(ConfigurationLoaderUtils.getAttribute(e, "id", namespace), e, namespace);
    }

    @Override
    public Configuration load(String id, Element e, Namespace namespace) throws ConfigurationException {
        String type = ConfigurationLoaderUtils.getAttribute(e, "type", namespace);
        ParameterSet config = ConfigurationLoaderUtils.getParameterSet(e, namespace);

        Element cachedEl = e.getChild("cached", namespace);
        if (cachedEl != null) {
            // The refresh period is passed on as raw text. It is not parsed or checked here.
            String refreshPeriod = ConfigurationLoaderUtils.getChildText(cachedEl, "refresh-period", namespace);
            return new CachedDatasourceConfiguration(id, type, config, refreshPeriod);
        }
        return new DatasourceConfiguration(id, type, config);
    }
}
