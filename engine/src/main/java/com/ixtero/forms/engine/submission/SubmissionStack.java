/*
 * Runs one configured submission pipeline: an optional transform of the outgoing content, a send
 * over a transport, an optional transform of the reply, and analysis of the reply into a
 * FormSubmissionResult. The constructor prepares both transformations and the transport once from
 * a StackConfiguration. submit then reuses them for every submission, opening and closing a new
 * connection each time. The analysis configuration decides whether the raw or the transformed
 * reply is analysed, and the returned result carries the transformed reply.
 */
package com.ixtero.forms.engine.submission;

import com.ixtero.forms.api.Content;
import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.api.submission.FormSubmission;
import com.ixtero.forms.api.submission.FormSubmissionResult;
import com.ixtero.forms.api.submission.transport.Transport;
import com.ixtero.forms.api.submission.transport.TransportConnection;
import com.ixtero.forms.api.submission.transport.TransportException;
import com.ixtero.forms.api.transformer.TransformException;
import com.ixtero.forms.engine.parser.ParsingEngine;
import com.ixtero.forms.engine.submission.configuration.ResponseAnalysisConfiguration;
import com.ixtero.forms.engine.submission.configuration.StackConfiguration;
import com.ixtero.forms.engine.submission.configuration.TransportConfiguration;
import com.ixtero.forms.engine.submission.transports.DirectoryTransport;
import com.ixtero.forms.engine.submission.transports.EchoTransport;
import com.ixtero.forms.engine.submission.transports.FileTransport;
import com.ixtero.forms.engine.submission.transports.MinimumLLPTCPClientTransport;
import com.ixtero.forms.engine.submission.transports.MinimumLLPTCPServerTransport;
import com.ixtero.forms.engine.transformer.Transformation;
import com.ixtero.forms.engine.transformer.TransformationConfiguration;
import com.ixtero.forms.engine.transformer.TransformationEngine;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SubmissionStack implements Serializable {

	private static final long serialVersionUID = 333516630315881523L;
	private static final Logger logger = LogManager.getLogger(SubmissionStack.class);

	/**
	 * Falls back to the system class loader when this class reports a null loader, so a loader is
	 * available for looking up custom transport classes.
	 */
	private final ClassLoader cl = SubmissionStack.class.getClassLoader() == null ? ClassLoader.getSystemClassLoader() : SubmissionStack.class.getClassLoader();
	private final TransformationEngine transformEngine;
	private final ParsingEngine parsingEngine;
	private final Transformation submitTransform;
	private final Transformation responseTransform;
	private final Transport transport;
	private final ResponseAnalysisConfiguration responseAnalysisConfiguration;

	public SubmissionStack(TransformationEngine engine, ParsingEngine parsingEngine, StackConfiguration config) throws ConfigurationException {
		this.transformEngine = engine;
		this.parsingEngine = parsingEngine;

		this.submitTransform = loadTransform(config.getSubmitTransform());
		this.responseTransform = loadTransform(config.getResponseTransform());

		this.transport = createTransport(config.getTransportConfiguration());
		this.responseAnalysisConfiguration = config.getResponseAnalysisConfiguration();
	}


	private Transformation loadTransform(TransformationConfiguration config) throws ConfigurationException {
		// A missing transform section yields null, and submit then passes the content through
		// unchanged.
		if (config == null) return null;
		return transformEngine.createTransformation(config);
	}


	private Transport createTransport(TransportConfiguration config) throws ConfigurationException {
		logger.debug("Creating transport type = '" + config.getType() + "', class = '" + config.getClassName() + "', config = '" + config.getConfiguration() + "'.");
		// A named type takes precedence; the class name is consulted only when type is null.
		String type = config.getType();
		if (type == null) {
			String className = config.getClassName();
			if (className == null) {
				throw new ConfigurationException("Unable to create transport, you must specify one of the 'type' or 'class' properties.");
			} else {
				try {
					// A custom transport class needs a public constructor that takes a single
					// ParameterSet, which receives the transport's configuration. Every reflection
					// failure, including a class that is not a Transport, becomes a
					// ConfigurationException.
					return (Transport)cl.loadClass(className).getConstructor(new Class[] {ParameterSet.class}).newInstance(new Object[] {config.getConfiguration()});
				} catch (ClassCastException e) {
					throw new ConfigurationException("Error creating new transport of class '" + className + "'", e);
				} catch (ClassNotFoundException e) {
					throw new ConfigurationException("Error creating new transport of class '" + className + "'", e);
				} catch (InstantiationException e) {
					throw new ConfigurationException("Error creating new transport of class '" + className + "'", e);
				} catch (InvocationTargetException e) {
					throw new ConfigurationException("Error creating new transport of class '" + className + "'", e);
				} catch (NoSuchMethodException e) {
					throw new ConfigurationException("Error creating new transport of class '" + className + "'", e);
				} catch (IllegalAccessException e) {
					throw new ConfigurationException("Error creating new transport of class '" + className + "'", e);
				}
			}
		}

		// Built-in types are matched ignoring case, so "mllpclient" selects the MLLP client
		// transport.
		if (type.equalsIgnoreCase("echo")) return new EchoTransport(config.getConfiguration());
		if (type.equalsIgnoreCase("file")) return new FileTransport(config.getConfiguration());
		if (type.equalsIgnoreCase("directory")) return new DirectoryTransport(config.getConfiguration());
		if (type.equalsIgnoreCase("MLLPClient")) return new MinimumLLPTCPClientTransport(config.getConfiguration());
		if (type.equalsIgnoreCase("MLLPServer")) return new MinimumLLPTCPServerTransport(config.getConfiguration());

		throw new ConfigurationException("Unable to create transport, unrecognised type '" + type + "'");
	}


	public FormSubmissionResult submit(FormSubmission submission) throws SubmissionException {
		// transform content
		Content submitContent = submission.getContent();
		if (submitTransform != null) {
			try {
				// The same submission context is passed to both the submit transform and the
				// response transform.
				submitContent = submitTransform.transform(submitContent, submission.getContext());
			} catch (TransformException e) {
				throw new SubmissionException("There was an error transforming the content before sending.", e);
			}
		}

		// send the content
		Content responseContent;
		TransportConnection connection;
		try {
			// A fresh connection is taken from the transport for each submission.
			connection = transport.getConnection();
		} catch (TransportException e) {
			throw new SubmissionException("There was an error getting the transport connection.", e);
		}
		try {
			responseContent = connection.send(submitContent);
		} catch (TransportException e) {
			// The connection is released before the send failure is reported to the caller.
			connection.closeSilently();
			throw new SubmissionException("There was an error sending the content over the transport.", e);
		}
		try {
			// A failure to close fails the whole submission, even though the content was already
			// sent.
			connection.close();
		} catch (TransportException e) {
			throw new SubmissionException("There was an error closing the transport connection.", e);
		}

		// Starts as the raw reply, so with no response transform the raw and transformed content
		// are the same object.
		Content transformedResponseContent = responseContent;
		if (responseTransform != null) {
			try {
				transformedResponseContent = responseTransform.transform(responseContent, submission.getContext());
			} catch (TransformException e) {
				throw new SubmissionException("There was an error transforming the reply from the transport layer.", e);
			}
		}

		ResponseAnalysis analysis;
		// When extractBeforeTransform is true, the success, error and code expressions run against
		// the untransformed reply; otherwise they run against the transformed one.
		if (responseAnalysisConfiguration.extractBeforeTransform()) {
			analysis = new ResponseAnalysis(responseContent, responseAnalysisConfiguration, parsingEngine);
		} else {
			analysis = new ResponseAnalysis(transformedResponseContent, responseAnalysisConfiguration, parsingEngine);
		}

		// On success the errors list is empty and the code may be null; on failure the code is
		// always null.
		return new DefaultFormSubmissionResult(analysis.getResponseCode(), transformedResponseContent, submission, analysis.isSuccessful(), analysis.getErrors());
	}
}
