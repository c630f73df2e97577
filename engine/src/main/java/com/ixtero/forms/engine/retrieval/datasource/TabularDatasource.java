package com.ixtero.forms.engine.retrieval.datasource;

import com.ixtero.forms.api.retrieval.pipe.PipelineContext;

/**
 * A datasource of rows and named columns.
 */
public interface TabularDatasource {

	/**
	 * Runs the query of this datasource for the specified pipeline context.
	 * 
	 * @param context	{@link PipelineContext}
	 * 					The context of the query; may be null.
	 * @return	A connection positioned before the first row.
	 */
	public TabularDatasourceConnection query( PipelineContext context ) throws DatasourceException, InterruptedException;

}
