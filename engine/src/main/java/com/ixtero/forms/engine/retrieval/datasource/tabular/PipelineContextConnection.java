package com.ixtero.forms.engine.retrieval.datasource.tabular;

import com.ixtero.forms.api.retrieval.pipe.PipelineContext;
import com.ixtero.forms.engine.retrieval.datasource.DatasourceException;
import com.ixtero.forms.engine.retrieval.datasource.TabularDatasourceConnection;
import com.ixtero.forms.engine.retrieval.pipeline.pipes.TabularDatasourcePipe;

import java.util.Set;

/**
 * Simple connection that allows a {@link TabularDatasourcePipe} instance
 * to return a single row based on the current {@link PipelineContext},
 * such that each input property becomes a column.
 * 
 */
class PipelineContextConnection implements TabularDatasourceConnection {
	
	private final PipelineContext context;
	/**
	 * -1 means before the first nextRow(), 0 is the single row, and anything higher is past the
	 * end.
	 */
	private int rowIndex = -1;
	
	/**
	 * Creates a new instance of this connection with the specified
	 * pipeline context.
	 * 
	 * @param context	{@link PipelineContext}
	 * 					The pipeline context to use.
	 */
	public PipelineContextConnection( PipelineContext context ) {
		this.context = context;
	}
	
	

	/** {@inheritDoc} */
	public boolean nextRow() throws DatasourceException {
		// This is true only on the first call. Later calls return false and leave getColumn()
		// failing.
		return ++rowIndex == 0;
	}

	
	/** {@inheritDoc} */
	public int getColumnCount() throws DatasourceException {
		return context.getContextPropertyNames().size();
	}

	
	/** {@inheritDoc} */
	public Set getColumnNames() throws DatasourceException {
		// Names are read from the context on each call, so they follow any changes to its
		// properties.
		return context.getContextPropertyNames();
	}

	
	/** {@inheritDoc} */
	public Object getColumn( String columnName ) throws DatasourceException {
		if ( rowIndex == 0 ) {
			
			// An unknown name gives the UNDEFINED_COLUMN_VALUE marker instead of an error. The
			// match is exact, unlike the case-insensitive lookup in InMemoryDatasourceConnection.
			if ( !context.getContextPropertyNames().contains( columnName ) ) {
				return TabularDatasourcePipe.UNDEFINED_COLUMN_VALUE;
			}
			
			return context.getContextProperty( columnName );
			
		} else {
			throw new DatasourceException( "There is no current row.  getColumn will only return a " +
					"value after a call to nextRow has returned true." );
		}
	}

	
	/** {@inheritDoc} */
	public void close() {
		// Nothing to do.
	}

}
