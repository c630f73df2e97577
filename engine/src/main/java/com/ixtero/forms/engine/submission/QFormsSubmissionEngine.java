/*
 * Routes each submission to a SubmissionStack chosen by the submission's stack id and returns that
 * stack's result. The stacks live in a cache owned by CachedObject: the constructor fills it from
 * a preloaded map, and an id that is not cached is built on demand by loadObject from the stack
 * configuration repository. Every stack shares the one transformation engine and parsing engine
 * held here. Errors are reported to callers as FormsException in two kinds: the stack could not be
 * loaded, or it failed while submitting.
 */
package com.ixtero.forms.engine.submission;

import com.ixtero.forms.api.FormsException;
import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.submission.FormSubmission;
import com.ixtero.forms.api.submission.FormSubmissionResult;
import com.ixtero.forms.api.submission.SubmissionEngine;
import com.ixtero.forms.engine.cache.CachedObject;
import com.ixtero.forms.engine.parser.ParsingEngine;
import com.ixtero.forms.engine.submission.configuration.StackConfiguration;
import com.ixtero.forms.engine.submission.configuration.StackConfigurationRepository;
import com.ixtero.forms.engine.transformer.TransformationEngine;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import net.sf.ehcache.Cache;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sends a submission through the stack named by its stack id. Built stacks are cached by id
 * through CachedObject, and loadObject builds one from the stack repository on a miss.
 */
public class QFormsSubmissionEngine extends CachedObject implements SubmissionEngine {

	private static final Logger logger = LogManager.getLogger(QFormsSubmissionEngine.class);

	private final StackConfigurationRepository stackConfigurationRepository;
	private final TransformationEngine transformationEngine;
	private final ParsingEngine parsingEngine;

	/**
	 * The given stack configurations are built and cached eagerly, keyed by their map key, so a
	 * faulty one makes construction fail with ConfigurationException.
	 */
	public QFormsSubmissionEngine(StackConfigurationRepository stackConfigurationRepository,
			TransformationEngine transformationEngine, ParsingEngine parsingEngine, Cache cache,
			Map stackConfigurations) throws ConfigurationException {
		super(cache);
		this.stackConfigurationRepository = stackConfigurationRepository;
		this.transformationEngine = transformationEngine;
		this.parsingEngine = parsingEngine;
		// Must come after the engine fields are assigned, because each SubmissionStack is built
		// with them; run earlier, it would receive nulls.
		loadStacks(stackConfigurations);
		logger.info("Default Submission Engine initialised.");
	}

	/**
	 * Keys must be Strings and values StackConfigurations, or the casts throw ClassCastException;
	 * an empty map caches nothing and leaves every stack to be loaded on first use.
	 */
	private void loadStacks(Map stackConfigurations) throws ConfigurationException {
		Iterator entries = stackConfigurations.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry entry = (Map.Entry) entries.next();
			addToCache((String) entry.getKey(),
					new SubmissionStack(transformationEngine, parsingEngine, (StackConfiguration) entry.getValue()));
		}
	}

	public FormSubmissionResult submit(FormSubmission submission) throws FormsException {
		logger.info("Received form submission for stack '" + submission.getStackId() + "'.");
		SubmissionStack stack;
		try {
			// On a cache miss this reaches loadObject, so an unknown or faulty stack id shows up
			// here as ConfigurationException.
			stack = (SubmissionStack) get(submission.getStackId());
		} catch (ConfigurationException e) {
			// The message says the stack stays unavailable because the failure is reported again
			// on each request until the configuration loads.
			throw new FormsException("There was an error trying to load submission stack '"
					+ submission.getStackId() + "'.  The stack will be unavailable "
					+ "until the error is corrected.", e);
		}
		try {
			// Stack failures are wrapped separately so the message tells a submission failure
			// apart from a load failure.
			return stack.submit(submission);
		} catch (SubmissionException e) {
			throw new FormsException("An error occurred in the submission engine while "
					+ "submitting through stack '" + submission.getStackId() + "'.", e);
		}
	}

	@Override
	protected Serializable loadObject(String id) throws ConfigurationException {
		logger.debug("Loading submission stack '" + id + "'.");
		return new SubmissionStack(transformationEngine, parsingEngine,
				stackConfigurationRepository.getStackConfiguration(id));
	}
}
