/*
 * Answers every query with a new PipelineContextConnection over the given context, so each query
 * gets its own connection and nothing is kept between queries.
 */
package com.ixtero.forms.engine.retrieval.datasource.tabular;

import com.ixtero.forms.api.retrieval.pipe.PipelineContext;
import com.ixtero.forms.engine.retrieval.datasource.TabularDatasource;
import com.ixtero.forms.engine.retrieval.datasource.TabularDatasourceConnection;

/**
 * A tabular datasource of one row: the context properties of the pipeline context, each a
 * column.
 * 
 */
public class PipelineContextTabularDatasource implements TabularDatasource {

	/** {@inheritDoc} */
	public TabularDatasourceConnection query( PipelineContext context ) {
		// No DatasourceException or InterruptedException is declared, unlike the interface method,
		// so callers of this class directly need not handle them.
		return new PipelineContextConnection( context );
	}

}
