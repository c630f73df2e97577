/*
 * Pairs a CachedDatasource with its RefreshPeriod and fixes the time the next reload is due when
 * the object is built. That time comes from period.calculateNextRunTime() and never changes, so
 * isLessThan can order refreshes earliest first.
 */
package com.ixtero.forms.engine.retrieval.datasource;

import com.ixtero.forms.engine.retrieval.datasource.tabular.CachedDatasource;

/**
 * A reload of a {@link CachedDatasource} due at a run time one refresh period after the
 * refresh was created.
 * 
 */
class ScheduledRefresh {
	
	private final CachedDatasource datasource;
	private final RefreshPeriod period;
	private final long runTime;
	
	
	public ScheduledRefresh( CachedDatasource datasource, RefreshPeriod period ) {
		this.datasource = datasource;
		this.period = period;
		this.runTime = period.calculateNextRunTime();
	}
	
	
	/**
	 * Method indicating whether this refresh is due before the specified one.
	 */
	public boolean isLessThan( ScheduledRefresh refresh ) {
		// The comparison is strict, so two refreshes due in the same millisecond are neither less
		// than the other.
		return runTime < refresh.runTime;
	}
	
	
	public CachedDatasource getDatasource() {
		return datasource;
	}
	
	
	public RefreshPeriod getPeriod() {
		return period;
	}
	
	
	/** The time, in milliseconds, at which the reload is due. */
	public long getRunTime() {
		return runTime;
	}
	
}
