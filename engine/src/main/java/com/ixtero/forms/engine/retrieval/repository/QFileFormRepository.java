/*
 * Serves form definitions stored as XML files in a configured directory and keeps the transformed
 * forms in an ehcache-backed CachedObject. The constructor builds a FormLoader from the namespace
 * and schema parameters, then pre-fills the cache with the supplied known forms, each one run
 * through the standard transform. getForm reads through the cache. A cache miss calls loadObject,
 * which reads the raw file via loadRawForm and transforms it, and callers receive a clone of the
 * cached form. loadRawForm bypasses the cache and returns the untransformed form.
 */
package com.ixtero.forms.engine.retrieval.repository;

import com.ixtero.forms.api.FormsException;
import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ConfigurationNotFoundException;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.api.configuration.RequiredParameter;
import com.ixtero.forms.api.retrieval.Form;
import com.ixtero.forms.engine.cache.CachedObject;
import com.ixtero.forms.engine.configuration.ConfigurationRepository;
import com.ixtero.forms.engine.configuration.XMLFileLoader;
import com.ixtero.forms.engine.transformer.TransformationEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import net.sf.ehcache.Cache;

import nz.co.orion.hms2.FileUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class QFileFormRepository extends CachedObject implements IFormsRepository {

	public static final RequiredParameter DIRECTORY = ConfigurationRepository.DIRECTORY;
	public static final RequiredParameter NAMESPACE = ConfigurationRepository.NAMESPACE;
	public static final RequiredParameter SCHEMA = ConfigurationRepository.SCHEMA;

	private static final Logger logger = LogManager.getLogger(QFileFormRepository.class);

	private final File directory;
	private final FormLoader formLoader;
	/**
	 * Read once at the start of addFormsToCache; any nonzero value ends that loop right after the
	 * first form is cached.
	 */
	public static int loadState = 0;

	public QFileFormRepository(ParameterSet parameters, TransformationEngine transformEngine, Map knownForms, Cache internalCache) throws ConfigurationException {
		super(internalCache);

		logger.debug("Initialising file form repository...");

		this.directory = XMLFileLoader.getDirectory(parameters.getProperty(DIRECTORY));
		String namespace = parameters.getProperty(NAMESPACE);
		String schemaName = parameters.getProperty(SCHEMA);

		formLoader = new FormLoader(transformEngine, namespace, schemaName);

		// Runs after formLoader is assigned, because each known form is transformed by it before
		// being cached.
		addFormsToCache(knownForms);

		logger.info("File form repository created, using directory '" + directory.getAbsolutePath() + "'.");
	}

	private void addFormsToCache(Map knownForms) throws ConfigurationException {
		// The local copy fixes the value for the whole loop, so a change to the static field
		// during loading does not affect this call.
		int loadState = QFileFormRepository.loadState;
		Iterator iterator = knownForms.keySet().iterator();

		while (iterator.hasNext()) {
			String formName = (String)iterator.next();
			Form form = (Form)knownForms.get(formName);
			try {
				// Known forms are cached under their map key in transformed form. A failure on any
				// one of them aborts construction with a ConfigurationException that names that
				// form.
				addToCache(formName, formLoader.transformForm(form));
			} catch (FormsException e) {
				throw new ConfigurationException("There was an error to load the form '" + formName + "'", e);
			}
			if (loadState != 0) {
				return;
			}
		}
	}

	/**
	 * Loads a form with the given id. Either loads it from the cache or loads it using loadObject() from the file system.
	 * @param id The identifier of the form in question.
	 */
	@Override
	public Form getForm(String id) throws FormsException {
		try {
			// get() returns the cached form, or on a miss calls loadObject and caches the result.
			// Callers get a copy, so pipelines never change the cached form.
			return formLoader.cloneForm((Form)get(id));
		} catch (ConfigurationException e) {
			// loadObject wraps FormsException in ConfigurationException; unwrapping it here hands
			// callers the original parse or transform error.
			if (e.getCause() instanceof FormsException) {
				throw (FormsException)e.getCause();
			}
			throw new FormsException("There was an error loading the form definition.", e);
		}
	}

	@Override
	protected Serializable loadObject(String id) throws ConfigurationException {
		try {
			// Cached entries are always transformed forms; only loadRawForm returns the raw one.
			return formLoader.transformForm(loadRawForm(id));
		} catch (FormsException e) {
			throw new ConfigurationException("error loading form '" + id + "'", e);
		}
	}


	/**
	 * Loads a form from the file system regardless of whether or not it is present in the cache.
	 * @param id The identifier of the form to load.
	 * @throws ConfigurationException
	 */
	public Form loadRawForm(String id) throws ConfigurationException  {
		File file = FileUtils.getFixedPath(directory, ConfigurationRepository.getFileNameFromId(id));
		FileInputStream inputStream;
		try {
			inputStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			// ConfigurationNotFoundException carries the file that was tried, which separates a
			// missing form from one that fails to parse.
			throw new ConfigurationNotFoundException("The requested form '" + id + "'could not be found.", e, file);
		}

		try {
			return formLoader.createFormFromStream(inputStream, id);
		} catch (IOException e) {
			throw new ConfigurationException("There was an error reading the '" + id + "' form definition.", e);
		} catch (FormsException e) {
			throw new ConfigurationException("There was an error reading the '" + id + "'form definition.", e);
		} finally {
			try {
				// The stream is closed here because createFormFromStream leaves it open. A close
				// failure is only logged, so it cannot replace the parsed result or an earlier
				// exception.
				inputStream.close();
			} catch (IOException e) {
				logger.warn("Error closing input stream", e);
			}
		}
	}

	public static String getIdFromFileName(File file) {
		String filename = file.getName();
		// Drops the last four characters, the dot plus "xml", so "intake.xml" gives "intake". The
		// extension is not checked, and a name shorter than four characters throws
		// StringIndexOutOfBoundsException.
		return filename.substring(0, filename.length() - "xml".length() - 1);
	}
}
