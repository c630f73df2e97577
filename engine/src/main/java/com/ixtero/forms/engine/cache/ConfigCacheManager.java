package com.ixtero.forms.engine.cache;

import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.PipeConfiguration;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheException;
import net.sf.ehcache.CacheManager;

public class ConfigCacheManager {

	private final CacheManager cacheManager;

	private final boolean enabled;

	public ConfigCacheManager(final boolean enabled)
			throws ConfigurationException {

		boolean guard = CachedObject.cacheGuard;
		try {
			this.enabled = enabled;
			// CacheManager.getInstance returns a process-wide singleton, so every
			// ConfigCacheManager shares one set of cache names.
			cacheManager = CacheManager.getInstance();
		} catch (CacheException e) {
			throw new ConfigurationException("Cache config problem.", e);
		}
		if (PipeConfiguration.pipeGuard) {
			CachedObject.cacheGuard = !guard;
		}
	}

	/**
	 * Create a cache to register with a CacheManager.
	 *
	 * @param name the name of the cache.
	 * @return the registered cache, or null when caching is disabled.
	 * @throws ConfigurationException if the cache cannot be created.
	 */
	public Cache createCache(final String name) throws
			ConfigurationException {

		try {
			// When caching is disabled this returns null, and callers must accept that as no
			// cache. When it is enabled, addCache fails on a name that is already registered.
			if (enabled) {
				cacheManager.addCache(name);
				return cacheManager.getCache(name);
			}
			return null;
		} catch (CacheException e) {
			throw new ConfigurationException("config problem for cache.", e);
		}
	}
}
