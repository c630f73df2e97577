package com.ixtero.forms.engine.retrieval.datasource.tabular;

import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.retrieval.pipe.PipelineContext;
import com.ixtero.forms.engine.retrieval.datasource.DatasourceException;
import com.ixtero.forms.engine.retrieval.datasource.TabularDatasource;
import com.ixtero.forms.engine.retrieval.datasource.TabularDatasourceConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tabular datasource that keeps an in-memory copy of the data of an underlying datasource.
 * 
 */
public class CachedDatasource implements TabularDatasource {
	
	private final TabularDatasource source;
	private final String datasourceId;
	
	/**
	 * Both fields stay null until the first load, and are then replaced together so that they
	 * always describe the same data.
	 */
	private Set columnNames = null;
	private List rows = null;
	
	
	/**
	 * Creates the cache and performs the initial load from the underlying datasource.
	 * 
	 * @param datasourceId
	 * @param source
	 * @throws ConfigurationException
	 */
	public CachedDatasource( String datasourceId, TabularDatasource source ) throws ConfigurationException {
		this.datasourceId = datasourceId;
		this.source = source;
		
		try {
			// Loading here means a query never sees the null fields, and a failed load stops
			// construction.
			load();
		} catch (InterruptedException ex) {
			throw new ConfigurationException( "Data load from underlying datasource was interrupted.", ex );
		} catch (DatasourceException ex) {
			throw new ConfigurationException( "Error during initial load of data from underlying datasource.", ex );
		}
	}
	
	
	/** Copies all rows of the underlying datasource into memory. */
	private void load() throws DatasourceException, InterruptedException {
		
		// Queried with no pipeline context, so one full result is cached and served to every later
		// query.
		TabularDatasourceConnection connection = source.query( null );
		try {
			
			List newRows = new ArrayList();
			// Names are read once per load, and every row map gets an entry for each of them.
			Set newColumnNames = new HashSet( connection.getColumnNames() );
			
			while ( connection.nextRow() ) {
				Map row = new HashMap();
				
				Iterator iter = newColumnNames.iterator();
				while ( iter.hasNext() ) {
					String columnName = (String)iter.next();
					row.put( columnName, connection.getColumn( columnName ) );
				}
				newRows.add( row );
			}
			// Rows are built outside the lock so queries keep getting the old data during a slow
			// fetch. Both fields are swapped in one lock so that a query never pairs new columns
			// with old rows. If the load fails, the previous data stays.
			synchronized (this) {
				rows = newRows;
				columnNames = newColumnNames;
			}
		} finally {
			connection.close();
		}
	}

	
	public String getId() {
		return datasourceId;
	}

	
	/** Reloads the cached data from the underlying datasource. */
	public void reload() throws DatasourceException, InterruptedException {
		load();
	}

	
	/** {@inheritDoc} */
	public TabularDatasourceConnection query( PipelineContext context ) throws DatasourceException, InterruptedException {
		synchronized (this) {
			// The connection copies the set and list, so a later reload does not change
			// connections already handed out.
			return new InMemoryDatasourceConnection( getId(), columnNames, rows );
		}
	}

}
