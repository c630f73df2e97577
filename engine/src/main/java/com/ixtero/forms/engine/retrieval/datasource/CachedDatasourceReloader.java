/*
 * Keeps one queue of scheduled refreshes sorted by run time and a single background thread that
 * sleeps on this object's monitor until the head is due, then requeues that datasource for its
 * next period and reloads it outside the lock. add and the thread share the queue under the same
 * lock, and add's notifyAll wakes the thread so it recalculates its wait. A failed reload is
 * logged and the datasource stays scheduled.
 */
package com.ixtero.forms.engine.retrieval.datasource;

import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.engine.retrieval.datasource.tabular.CachedDatasource;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reloads {@link CachedDatasource}s in the background, each every its own refresh period. One
 * daemon thread, started by the first add, sleeps until the earliest scheduled refresh is due.
 * 
 */
class CachedDatasourceReloader implements Runnable {
	
	private final static Logger LOG = LogManager.getLogger( CachedDatasourceReloader.class );
	
	/** Guarded by this reloader's lock, which the thread waits on. */
	private final RefreshQueue queue = new RefreshQueue();
	/**
	 * Created by the first add and never cleared, so at most one thread is started; it is read and
	 * written only under the lock.
	 */
	private Thread thread = null;
	
	
	/**
	 * Schedules the datasource to be reloaded every refresh period. A datasource added again
	 * under the same id replaces the earlier one.
	 * 
	 * @param period	{@link String}
	 * 					The refresh period, such as '10 minutes'.
	 * @param datasource	{@link CachedDatasource}
	 * 						The datasource to reload.
	 * @throws ConfigurationException	If the refresh period is not valid.
	 */
	public synchronized void add( String period, CachedDatasource datasource ) throws ConfigurationException {
		// The period is parsed before the queue is touched, so an invalid period throws and leaves
		// any existing schedule for this id in place.
		RefreshPeriod refreshPeriod = new RefreshPeriod( period );
		// The removed refresh is dropped, so re-adding a datasource restarts its schedule from the
		// new entry.
		queue.find( datasource.getId() );
		queue.add( new ScheduledRefresh( datasource, refreshPeriod ) );
		if ( thread == null ) {
			thread = new Thread( this, "CachedDatasourceReloader" );
			// As a daemon the thread does not keep the JVM running once the other threads end.
			thread.setDaemon( true );
			thread.start();
		}
		// Wakes the thread, which may now have an earlier refresh to wait for.
		notifyAll();
	}
	
	
	/** Reloads each datasource when its refresh is due, until interrupted. */
	public void run() {
		while ( true ) {
			ScheduledRefresh refresh;
			// The lock is held only to pick and requeue the due refresh; the reload below runs
			// without it, so add is not blocked by a slow reload.
			synchronized (this) {
				try {
					if ( queue.isEmpty() ) {
						wait();
						// continue re-reads the queue after any wake-up, whether from notifyAll or
						// a spurious one.
						continue;
					}
					long delay = queue.first().getRunTime() - System.currentTimeMillis();
					// delay must be positive here because wait(0) waits with no timeout; a head
					// due 1500 ms from now gives wait(1500), while 0 or less reloads at once.
					if ( delay > 0 ) {
						wait( delay );
						continue;
					}
				} catch (InterruptedException ex) {
					// An interrupt while waiting ends the thread.
					return;
				}
				// The next refresh is queued before the reload runs, so an add for the same id
				// during the reload replaces it.
				refresh = queue.removeFirst();
				queue.add( new ScheduledRefresh( refresh.getDatasource(), refresh.getPeriod() ) );
			}
			try {
				refresh.getDatasource().reload();
				LOG.debug( "Reloaded cached datasource '" + refresh.getDatasource().getId() + "'." );
			} catch (DatasourceException ex) {
				// The datasource keeps its previous data until a later reload succeeds.
				LOG.error( "Error reloading cached datasource '" + refresh.getDatasource().getId() + "'.", ex );
			} catch (InterruptedException ex) {
				// An interrupt during a reload ends the thread as well; the next refresh for that
				// datasource was already queued before it.
				return;
			}
		}
	}
	
	
	/**
	 * Wrapper around a list of {@link ScheduledRefresh} that ensures items are added
	 * in run time order and provides some convenience methods around removal of first
	 * and retrieval of the head of the list.
	 * 
	 */
	private static class RefreshQueue {
	
		/**
		 * Kept sorted by add(), earliest run time at the head.
		 */
		private final List items = new LinkedList();
	
		/**
		 * Private constructor to allow creation only within the enclosing class.
		 */
		private RefreshQueue() {
			// Nothing to do.
		}

		/**
		 * Adds the specified {@link ScheduledRefresh} to the queue.  Items are
		 * inserted into the queue such that the order of execution is maintained.
		 * 
		 * @param refresh	{@link ScheduledRefresh}
		 * 					The scheduled refresh to add.
		 */
		public void add( ScheduledRefresh refresh ) {
			// A linear scan from the head, so adding costs time in proportion to the queue length.
			ListIterator iter = items.listIterator();
			while( iter.hasNext() ) {
			
				ScheduledRefresh nextRefresh = (ScheduledRefresh)iter.next();
				// The new refresh goes before the first item it is less than; if there is none, it is
				// appended at the end.
				if ( refresh.isLessThan( nextRefresh ) ) {
					// This steps back over the item just returned so that add() places the new refresh
					// ahead of it.
					iter.previous();
					// Worked case: with A before B, a new C that is less than B but not A makes
					// the queue A, C, B.
					iter.add( refresh );
					return;
				
				}
			}
			// Reached for an empty queue, or when the new refresh is less than none of the items.
			items.add( refresh );
		}
	
	
		/**
		 * Finds the {@link ScheduledRefresh} for the datasource with the given ID
		 * in this queue removes it and returns it.
		 * 
		 * @param datasourceId	{@link String}
		 * 						The ID of the datasource to find.
		 * @return	{@link ScheduledRefresh}
		 * 			The refresh with the specified ID.
		 */
		public ScheduledRefresh find( String datasourceId ) {
			// Despite the name, a match is removed from the queue. Only the first match is taken, and
			// null means no refresh has that ID.
			ListIterator iter = items.listIterator();
			while ( iter.hasNext() ) {
				ScheduledRefresh refresh = (ScheduledRefresh)iter.next();
				// The stored id's equals is called with the given id, so a null argument matches
				// nothing.
				if ( refresh.getDatasource().getId().equals( datasourceId ) ) {
					iter.remove();
					return refresh;
				}
			}
			return null;
		}
	
	
		/**
		 * Returns the first item in the queue without removing it.
		 * 
		 * @return	{@link ScheduledRefresh}
		 * 			The first item in the queue or <code>null</code> if the queue
		 * 			is empty.
		 */
		public ScheduledRefresh first() {
			if ( isEmpty() ) {
				return null;
			}
			// This is the earliest refresh only while every item has entered through add().
			return (ScheduledRefresh)items.get( 0 );
		}
	
		/**
		 * Returns the first item in the queue and removes it.
		 * 
		 * @return	{@link ScheduledRefresh}
		 * 			The first item in the queue or <code>null</code> if the queue
		 * 			is empty.
		 */
		public ScheduledRefresh removeFirst() {
			if ( isEmpty() ) {
				return null;
			}
			// Removing the head of a LinkedList takes constant time.
			return (ScheduledRefresh)items.remove( 0 );
		}
	
	
		/**
		 * Method indicating whether this queue is empty.
		 * 
		 * @return	<code>boolean</code>
		 * 			True if the queue is empty, false otherwise.
		 */
		public boolean isEmpty() {
			return items.isEmpty();
		}
	
	}

}
