/*
 * Builds a fixed table from datasource parameters. The 'columns' parameter is split on the
 * separator, which defaults to a comma, to give the column names. Parameters row1, row2 and so on
 * are then read in order until the first one that is missing. Each row is split the same way, must
 * have exactly as many values as there are columns, and is stored as a map from column name to
 * string value. query wraps these rows in a new InMemoryDatasourceConnection on each call, so
 * every caller gets its own cursor.
 */
package com.ixtero.forms.engine.retrieval.datasource.tabular;

import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.Parameter;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.api.configuration.RequiredParameter;
import com.ixtero.forms.api.retrieval.pipe.PipelineContext;
import com.ixtero.forms.engine.retrieval.datasource.DatasourceException;
import com.ixtero.forms.engine.retrieval.datasource.TabularDatasource;
import com.ixtero.forms.engine.retrieval.datasource.TabularDatasourceConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A tabular datasource that retrieves data from properties on the datasource
 * definition.
 * 
 */
public class StaticTabularDatasource implements TabularDatasource {
	
	private final static Parameter separatorParameter = new Parameter( "separator", "," );
	private final static RequiredParameter columnsParameter = new RequiredParameter( "columns" );
	
	private final static String rowParameterPrefix = "row";
	
	public final static String KEY = "static-tabular";

	private final static Logger LOG = LogManager.getLogger( StaticTabularDatasource.class );
	
	
	private final Set columnNames;
	private final List rows;
	private final String datasourceName;
	
	
	/**
	 * Creates a new instance of this datasource using the specified parameter set.
	 * 
	 * @param parameters	{@link ParameterSet}
	 * 						The parameters to define the datasource.
	 * @throws ConfigurationException	If the parameters do not provide a valid definition
	 * 									of a static tabular datasource.
	 */
	public StaticTabularDatasource( String datasourceName, ParameterSet parameters ) throws ConfigurationException {
		LOG.debug( "Initialising static tabular datasource..." );

		this.datasourceName = datasourceName;
		
		String separator = parameters.getProperty( separatorParameter );
		LOG.debug( "Using column separator '" + separator + "'" );
		String columnValues = parameters.getProperty( columnsParameter );
		LOG.debug( "Found columns value '" + columnValues + "'" );
		
		// String.split treats the separator as a regular expression, so characters such as '|' or
		// '.' keep their regex meaning. A limit of -1 keeps trailing empty strings, so "a,b,"
		// gives three columns, the last one named with an empty string.
		String[] columns = columnValues.split( separator, -1 );
		columnNames = new HashSet();
		LOG.debug( "Found " + columns.length + " columns." );
		
		for ( int i=0; i<columns.length; i++ ) {
			LOG.debug( "Found column name '" + columns[i] + "'" );
			columnNames.add( columns[i] );
		}
		// The set drops duplicates, so a repeated name leaves it smaller than the array. For
		// example, "a,b,a" gives 3 array entries but only 2 set entries.
		if ( columns.length != columnNames.size() ) {
			throw new ConfigurationException( "There was a repeated column name, all your column " +
					"names must be unique in static tabular datasource '" + datasourceName + "'." );
		}
		
		
		rows = new ArrayList();
		// Row numbers start at 1 and must be contiguous. If row1 and row3 are defined but row2 is
		// not, only row1 is loaded.
		for ( int rowIndex=1; true; rowIndex++ ) {
			
			LOG.debug( "Looking for row '" + rowParameterPrefix + rowIndex + "'" );
			String rowValues = parameters.getProperty( new Parameter( rowParameterPrefix + rowIndex ) );
			if ( rowValues == null ) {
				LOG.debug( "Row '" + rowParameterPrefix + rowIndex + "' not found, stopping search" );
				break;
			}
			LOG.debug( "Row '" + rowParameterPrefix + rowIndex + "' found, value was '" + rowValues + "'" );
			
			// The same -1 limit applies here, so "x,y," yields three values and matches a
			// three-column table with an empty last value.
			String[] values = rowValues.split( separator, -1 );
			
			// Check for invalid number of values in the row.
			if ( columns.length > values.length ) {
				throw new ConfigurationException( "Not enough values in row " + rowIndex + ".  " +
						"There are " + columns.length + " columns in the table in static tabular datasource '" + this.datasourceName + "'." );
			} else if ( columns.length < values.length ) {
				throw new ConfigurationException( "Too many values in row " + rowIndex + ".  " +
						"There are only " + columns.length + " columns in the table in static tabular datasource '" + this.datasourceName + "'." );
			}
			
			Map row = new HashMap();
			for ( int i=0; i<values.length; i++ ) {
				LOG.debug( "Found row value '" + values[i] + "'" );
				// Values are paired with columns by position through the columns array, because
				// the column name set has no order.
				row.put( columns[i], values[i] );
			}
			rows.add( row );
		}
		
		
	}

	
	/**
	 * {@inheritDoc}
	 */
	public TabularDatasourceConnection query( PipelineContext context ) throws DatasourceException, InterruptedException {
		// Every call creates a fresh connection starting before the first row, so callers never
		// share a cursor position.
		return new InMemoryDatasourceConnection( datasourceName, columnNames, rows );
	}

}
