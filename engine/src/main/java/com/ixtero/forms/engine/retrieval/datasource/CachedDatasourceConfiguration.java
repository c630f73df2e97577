/*
 * Extends a datasource definition with the refresh period on which its cached data is reloaded.
 */
package com.ixtero.forms.engine.retrieval.datasource;

import com.ixtero.forms.api.configuration.ParameterSet;

/**
 * A datasource definition whose data is kept in memory and reloaded every refresh period.
 */
public class CachedDatasourceConfiguration extends DatasourceConfiguration {

    /** The refresh period as written, such as '10 minutes'; parsed by RefreshPeriod. */
    private final String refreshPeriod;

    public CachedDatasourceConfiguration(String id, String type, ParameterSet configuration, String refreshPeriod) {
        super(id, type, configuration);
        // Kept as text and not checked here, so an invalid value surfaces only when it is parsed
        // into a RefreshPeriod.
        this.refreshPeriod = refreshPeriod;
    }

    public String getRefreshPeriod() {
        return refreshPeriod;
    }
}
