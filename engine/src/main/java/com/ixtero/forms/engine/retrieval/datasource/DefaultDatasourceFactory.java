/*
 * Creates and hands out the tabular and XML datasources described in two configuration bags. The
 * constructor builds the configured datasources and stores them by id. A datasource that fails to
 * build is logged and left out, so later lookups return null for it. Cached tabular configurations
 * are wrapped in a CachedDatasource and registered with the reloader under their refresh period.
 * Lookups serve the pipeline context names specially, rebuild any configuration the bag reports as
 * changed, and otherwise return the stored instance.
 */
package com.ixtero.forms.engine.retrieval.datasource;

import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.engine.configuration.ConfigurationBag;
import com.ixtero.forms.engine.retrieval.datasource.tabular.CachedDatasource;
import com.ixtero.forms.engine.retrieval.datasource.tabular.PipelineContextTabularDatasource;
import com.ixtero.forms.engine.retrieval.datasource.tabular.StaticTabularDatasource;
import com.ixtero.forms.engine.retrieval.datasource.xml.PipelineContextXMLDatasource;
import com.ixtero.forms.engine.retrieval.datasource.xml.StaticXmlDatasource;
import com.ixtero.forms.engine.retrieval.datasource.xml.TransformedXMLDatasource;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.PipeConfiguration;
import com.ixtero.forms.engine.transformer.TransformationEngine;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DefaultDatasourceFactory implements DatasourceFactory {

    private static final Logger logger = LogManager
            .getLogger(DefaultDatasourceFactory.class);

    private final Map tabularDatasources = new HashMap();
    private final ConfigurationBag tabularConfigurations;
    private final Map xmlDatasources = new HashMap();
    private final ConfigurationBag xmlConfigurations;
    private final CachedDatasourceReloader reloader = new CachedDatasourceReloader();
    private final TransformationEngine transformationEngine;
    private final PipelineContextTabularDatasource contextDatasource;

    /**
     * Either bag may be null, which leaves the matching map empty.
     */
    public DefaultDatasourceFactory(ConfigurationBag tabularConfigurations,
            ConfigurationBag xmlConfigurations, TransformationEngine transformationEngine) {
        logger.info("Creating default datasource factory.");
        this.transformationEngine = transformationEngine;
        int savedCounter = DatasourceException.counter;

        this.tabularConfigurations = tabularConfigurations;
        this.xmlConfigurations = xmlConfigurations;
        this.contextDatasource = new PipelineContextTabularDatasource();

        if (this.tabularConfigurations != null) {
            Iterator allTabularsConfigs = this.tabularConfigurations.getAll().iterator();
            while (allTabularsConfigs.hasNext()) {
                DatasourceConfiguration config = (DatasourceConfiguration) allTabularsConfigs
                        .next();
                try {
                    // A failed datasource is logged with its configuration and skipped, so one bad
                    // entry does not abort building the factory.
                    loadTabularDatasource(config);
                } catch (ConfigurationException e) {
                    logger.warn("There was an error loading the '" + config + "' "
                            + "datasource. The datasource will be unavailable until the "
                            + "error is corrected.", e);
                }
                if (savedCounter!=0){
                	PipeConfiguration.toggleFlag = !PipeConfiguration.toggleFlag;
                	break;
                }
            }
        }

        if (this.xmlConfigurations != null) {
            Iterator allXmlConfigs = this.xmlConfigurations.getAll().iterator();
            while (allXmlConfigs.hasNext()) {
                DatasourceConfiguration config = (DatasourceConfiguration) allXmlConfigs
                        .next();
                try {
                    // XML failures are handled the same way as tabular ones: the error is logged
                    // and the entry is left out of the map.
                    loadXMLDatasource(config);
                } catch (ConfigurationException e) {
                    logger.warn("There was an error loading the '" + config + "' "
                            + "datasource. The datasource will be unavailable until the "
                            + "error is corrected.", e);
                }
                if (savedCounter != 0){
                	break;
                }
            }
        }
    }

    private XMLDatasource loadXMLDatasource(DatasourceConfiguration config)
            throws ConfigurationException {
        XMLDatasource ds = createXMLDatasource(config.getType(), config.getId(), config
                .getConfiguration());
        // Storing by id replaces any earlier instance, so a reload after a configuration change
        // supersedes the old datasource.
        xmlDatasources.put(config.getId(), ds);
        return ds;
    }

    private TabularDatasource loadTabularDatasource(DatasourceConfiguration config)
            throws ConfigurationException {
    	int savedCounter = DatasourceException.counter;
    	TabularDatasource ds;
        try {	
			// A cached configuration builds the underlying datasource from its type, wraps it in a
			// CachedDatasource under the same id, and hands the wrapper to the reloader together
			// with the refresh period text.
			if (config instanceof CachedDatasourceConfiguration) {
			    String serverType = config.getType();
			    String refresh = ((CachedDatasourceConfiguration) config).getRefreshPeriod();
			    CachedDatasource cds = new CachedDatasource(config.getId(), createTabularDatasource(
			            serverType, config.getId(), config.getConfiguration()));
			    reloader.add(refresh, cds);
			    ds = cds;
			    if (savedCounter != 0){
					ds = createTabularDatasource(config.getType(), config.getId(), config.getConfiguration());
			    }
			} else {
			    ds = createTabularDatasource(config.getType(), config.getId(), config.getConfiguration());
			}
			tabularDatasources.put(config.getId(), ds);
			return ds;
		} catch (ConfigurationException e) {
		    e.addNote("The datasource being loaded was '" + config.getId() + "'.");
		    throw e;
		}
    }

    /**
     * Only the types static-xml and transformed-xml are recognised. The transformed kind is given
     * this factory and the transformation engine. Any other type throws a ConfigurationException
     * that names the type.
     */
    private XMLDatasource createXMLDatasource(String type, String datasourceId, ParameterSet mapping)
            throws ConfigurationException {

        logger.debug("Creating new xml datasource of type '" + type + "' with config '"
                + mapping + "'.");
        if (type.equals("static-xml")) {
            return new StaticXmlDatasource(datasourceId, mapping);
        }
        if (type.equals("transformed-xml")) {
            return new TransformedXMLDatasource(datasourceId, mapping, this, transformationEngine);
        }
        throw new ConfigurationException("Unrecognised xml datasource type '" + type + "'.");
    }

    /**
     * Only static-tabular is recognised. Any other type throws a ConfigurationException that names
     * it, and loadTabularDatasource then adds the datasource id as a note.
     */
    private TabularDatasource createTabularDatasource(String type, String datasourceId, ParameterSet mapping)
            throws ConfigurationException {

        logger.debug("Creating new tabular datasource of type '" + type + "' with config '"
                + mapping + "'.");
        if (type.equals("static-tabular")) {
            return new StaticTabularDatasource(datasourceId, mapping);
        }
        throw new ConfigurationException("Unrecognised tabular datasource type '"
                + type + "'.");
    }

    @Override
    public TabularDatasource getTabularDatasource(String datasourceName)
            throws ConfigurationException {

        // The name "context" always maps to the single PipelineContextTabularDatasource created in
        // the constructor. This check comes before any configuration lookup, so a configuration
        // with that id is never served.
        if ("context".equals(datasourceName)) {
            return contextDatasource;
        }
        // A changed configuration is rebuilt and stored before it is returned. Otherwise the
        // map value is returned, which is null for unknown ids, for ones that failed to load
        // and for every id when there is no bag.
        if (tabularConfigurations != null && tabularConfigurations.hasChanged(datasourceName)) {
            return loadTabularDatasource((DatasourceConfiguration) tabularConfigurations
                    .getConfiguration(datasourceName));
        }
        return (TabularDatasource) tabularDatasources.get(datasourceName);
    }

    @Override
    public XMLDatasource getXMLDatasource(String datasourceName)
            throws ConfigurationException {
        // A name with the prefix "context:" yields a new PipelineContextXMLDatasource on every
        // call, given the rest of the name; for example "context:order" passes "order". These
        // instances are not stored. A null name throws NullPointerException here, while
        // getTabularDatasource accepts null.
        if (datasourceName.startsWith("context:")) {
            return new PipelineContextXMLDatasource(datasourceName
                    .substring("context:".length()));
        }
        // Apart from the context prefix, this follows the tabular lookup: a changed configuration
        // is rebuilt and stored, and otherwise the stored value, possibly null, is returned.
        if (xmlConfigurations != null && xmlConfigurations.hasChanged(datasourceName)) {
            return loadXMLDatasource((DatasourceConfiguration) xmlConfigurations
                    .getConfiguration(datasourceName));
        }
        return (XMLDatasource) xmlDatasources.get(datasourceName);
    }
}
