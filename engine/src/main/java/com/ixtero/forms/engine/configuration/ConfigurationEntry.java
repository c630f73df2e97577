/*
 * Pairs a loaded configuration with its source file and the modification time recorded at load, so
 * a bag can tell when to reload it.
 */
package com.ixtero.forms.engine.configuration;

import com.ixtero.forms.api.configuration.Configuration;

import java.io.File;

/**
 * A configuration with the file it was loaded from and that file's modification time.
 */
public class ConfigurationEntry {

	private final Configuration configuration;
	private final File file;
	private final long modified;

	public ConfigurationEntry(final Configuration configuration, final File file, final long modified) {
		this.configuration = configuration;
		this.file = file;
		this.modified = modified;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	/**
	 * True when the file has gone or was modified since it was loaded.
	 */
	public boolean hasChanged() {
		// The test is inequality, not later-than: a file recorded at 5000 and replaced by an older
		// copy stamped 4000 still counts as changed.
		return !file.exists() || file.lastModified() != modified;
	}
}
