/*
 * Serves rows held as maps from column name to value through a forward-only cursor. nextRow moves
 * rowIndex along the list and sets currentRow, getColumn reads from currentRow, and close sets
 * rowIndex to -1 so that any later nextRow call throws. The constructor makes shallow copies of
 * the column set and row list, so the row maps themselves are still shared with the caller.
 */
package com.ixtero.forms.engine.retrieval.datasource.tabular;

import com.ixtero.forms.engine.retrieval.datasource.DatasourceException;
import com.ixtero.forms.engine.retrieval.datasource.TabularDatasourceConnection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * {@link TabularDatasourceConnection} implementation for an in-memory set of data.
 * 
 */
public class InMemoryDatasourceConnection implements TabularDatasourceConnection {
	
	private final Set columnNames;
	private final List rows;
	/**
	 * Index of the next row to return; -1 only after close.
	 */
	private int rowIndex = 0;
	private Map currentRow = null;
	private final String datasourceId;

	/**
	 * Creates a connection over copies of the specified column names and rows.
	 * 
	 * @param datasourceId
	 * @param columnNames
	 * @param rows
	 */
	public InMemoryDatasourceConnection( String datasourceId, Set columnNames, List rows ) {
		this.datasourceId = datasourceId;
		this.columnNames = new HashSet( columnNames );
		this.rows = new ArrayList( rows );
	}
	
	
	/** {@inheritDoc} */
	public boolean nextRow() throws DatasourceException {
		// A negative index can only come from close, so this tells a closed connection apart from
		// one that has simply run out of rows.
		if ( rowIndex < 0 ) {
			throw new DatasourceException( "Cannot call nextRow after connection has been closed." );
		}
		if ( rowIndex < rows.size() ) {
			currentRow = (Map)rows.get( rowIndex );
			rowIndex ++;
			return true;
		} else {
			// Clearing currentRow past the last row makes getColumn throw instead of returning the
			// final row again.
			currentRow = null;
			return false;
		}
	}

	
	/** {@inheritDoc} */
	public Set getColumnNames() throws DatasourceException {
		return columnNames;
	}

	
	/** {@inheritDoc} */
	public Object getColumn( String columnName ) throws DatasourceException {
		if ( currentRow == null ) {
			throw new DatasourceException( "Cannot get column as there is no current row.  " +
					"You may only call getColumn after a call to nextRow has returned true." );
		}
		// A linear scan lets 'NAME' match the key 'name'. If two keys differ only by case,
		// whichever the map's iteration reaches first wins.
		Iterator iter = currentRow.keySet().iterator();
		while ( iter.hasNext() ) {
			String key = (String)iter.next();
			if ( columnName.equalsIgnoreCase( key ) ) {
				return currentRow.get( key );
			}
		}
		throw new DatasourceException( "The specified column name '" + columnName + "' could not " +
				"be found in the '" + datasourceId + "' datasource. Available columns are " + columnNames + "." );
	}

	
	/** {@inheritDoc} */
	public int getColumnCount() throws DatasourceException {
		return columnNames.size();
	}

	
	/** {@inheritDoc} */
	public void close() throws DatasourceException {
		rowIndex = -1;
		currentRow = null;
	}

}
