/*
 * Declares a cursor that only moves forward over query rows: callers advance with nextRow, read
 * values by column name from the current row, and call close when done. Every operation may throw
 * DatasourceException.
 */
package com.ixtero.forms.engine.retrieval.datasource;

import java.util.Set;

/**
 * The rows of a query on a {@link TabularDatasource}, read one at a time.
 */
public interface TabularDatasourceConnection {

	/**
	 * Moves to the next row.
	 * 
	 * @return	<code>true</code> if there is such a row.
	 */
	public boolean nextRow() throws DatasourceException;

	/** The names of the columns, as Strings. */
	public Set getColumnNames() throws DatasourceException;

	/** The value of the named column in the current row. */
	public Object getColumn( String columnName ) throws DatasourceException;

	public int getColumnCount() throws DatasourceException;

	public void close() throws DatasourceException;

}
