/*
 * Holds one datasource definition as an immutable value: an id, a type and a ParameterSet, all set
 * once in the constructor and returned unchanged by the getters.
 */
package com.ixtero.forms.engine.retrieval.datasource;

import com.ixtero.forms.api.configuration.Configuration;
import com.ixtero.forms.api.configuration.ParameterSet;

/**
 * A datasource definition: its id, its type and its parameters.
 */
public class DatasourceConfiguration implements Configuration {

    private final String id;
    private final String type;
    private final ParameterSet configuration;

    /**
     * No argument is checked, so a null id, type or parameter set is stored and returned as given,
     * and toString then yields null.
     */
    public DatasourceConfiguration(String id, String type, ParameterSet configuration) {
        this.id = id;
        this.type = type;
        this.configuration = configuration;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public ParameterSet getConfiguration() {
        return configuration;
    }

    /**
     * The id, which is how errors name the datasource.
     */
    public String toString() {
        return id;
    }
}
