/*
 * Declares the lookup of configured datasources by name, one method for tabular and one for XML
 * sources, each reporting a failed lookup as ConfigurationException.
 */
package com.ixtero.forms.engine.retrieval.datasource;

import com.ixtero.forms.api.configuration.ConfigurationException;

/**
 * Gives the configured datasources by name.
 */
public interface DatasourceFactory {

    public TabularDatasource getTabularDatasource(String datasourceName) throws ConfigurationException;

    public XMLDatasource getXMLDatasource(String datasourceName) throws ConfigurationException;
}
