package com.ixtero.forms.engine.retrieval.datasource;

import com.ixtero.forms.api.configuration.ConfigurationException;

/**
 * Simple parser / wrapper around a string 'refresh period', such as '1 second', '10 minutes' or '1 day',
 * providing a convenience method that returns the next run time for the refresh period based upon
 * the current time.
 * 
 */
class RefreshPeriod {
	
	/** The period in milliseconds. */
	private final long periodMillis;
	
	/**
	 * Parses the specified string representation of the refresh period into a period in milliseconds.
	 * 
	 * @param period	{@link String}
	 * 					The period to parse.
	 */
	public RefreshPeriod( String period ) throws ConfigurationException {
		try {
			
			// If there is no unit specifier, it's in seconds.
			int unitIndex = period.indexOf( ' ' );
			// With no space the whole string is a count of seconds, so "30" gives 30000 ms.
			if ( unitIndex < 0 ) {
				periodMillis = 1000L * Long.parseLong( period );
				
			} else {
				long count = Long.parseLong( period.substring( 0, unitIndex ) );
				String units = period.substring( unitIndex + 1 );
				try {
					// Units match by prefix, so "minute" and "minutes" both work. Only the first
					// space splits, so "10  minutes" leaves a leading space in the units and is
					// rejected.
					if ( units.startsWith( "milli" ) ) {
						periodMillis = count;
					} else if ( units.startsWith( "second" ) ) {
						periodMillis = 1000L * count;
					} else if ( units.startsWith( "minute" ) ) {
						periodMillis = 60L * 1000L * count;
					} else if ( units.startsWith( "hour" ) ) {
						periodMillis = 60L * 60L * 1000L * count;
					} else if ( units.startsWith( "day" ) ) {
						// For example, "2 days" gives 2 * 86400000 = 172800000 ms.
						periodMillis = 24L * 60L * 60L * 1000L * count;
					
					} else {
						throw new ConfigurationException( "Error parsing refresh period '" + period + "'.  The string was not in the expected format such as '10 seconds', '1 hour' or '5 minutes'." );
					}
				
				} catch (NumberFormatException ex) {
					throw new ConfigurationException( "Error parsing refresh period '" + period + "'.  The string was not in the expected format such as '1 hour' or '5 minutes'." );
					
				}
			}
				
			// This check runs after unit conversion, so zero and negative counts in any unit are
			// rejected too.
			if ( periodMillis < 100 ) {
				throw new ConfigurationException( "Invalid refresh period specified, " +
						"the smallest valid refresh period is '100 millis'." );
			}
			
		} catch (NumberFormatException ex) {
			throw new ConfigurationException( "Error parsing refresh period '" + period + "'.  The string was not in the expected format such as '1 hour' or '5 minutes'." );
		}
	}
	
	
	/**
	 * Calculates the next run time in milliseconds for this refresh
	 * as the current time added to the refresh period.
	 * 
	 * @return	<code>long</code>
	 * 			The next run time, in milliseconds.
	 */
	public long calculateNextRunTime() {
		// This adds to wall-clock time, so a change to the system clock shifts the result.
		return System.currentTimeMillis() + periodMillis;
	}
	
	
}
