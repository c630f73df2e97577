/*
 * Puts a read-through cache in front of a subclass's loader: get answers from the ehcache Cache
 * when it holds the id, else calls loadObject and stores the result with addToCache before
 * returning it.
 */
package com.ixtero.forms.engine.cache;

import com.ixtero.forms.api.configuration.ConfigurationException;

import java.io.Serializable;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

/**
 * Base of the repositories and engines that keep loaded objects in a cache. On a miss the object
 * is loaded by the subclass and stored. A null cache keeps nothing, so every lookup loads.
 */
public abstract class CachedObject {

	public static boolean cacheGuard;

	private final Cache cache;

	public CachedObject(final Cache cache) {
		this.cache = cache;
	}

	/**
	 * Returns the object with the given id from the cache, loading and storing it on a miss.
	 */
	public Object get(final String id) throws ConfigurationException {

		if (cache != null) {
			final Element element = cache.get(id);
			if (element != null) {
				return element.getObjectValue();
			}
		}
		// A loadObject failure propagates before anything is stored, so the next get for that id
		// tries to load again; two threads that miss at once each load, and the later put wins.
		final Serializable object = loadObject(id);
		addToCache(id, object);
		return object;
	}

	public void addToCache(final String id, final Serializable object) {
		if (cache != null) {
			cache.put(new Element(id, object));
		}
	}

	/**
	 * Loads the object with the given id, for a lookup the cache could not answer.
	 */
	protected abstract Serializable loadObject(String id) throws ConfigurationException;
}
