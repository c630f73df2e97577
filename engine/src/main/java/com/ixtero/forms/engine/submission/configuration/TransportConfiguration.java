/*
 * Holds a stack's transport settings, made up of the type name or class name that picks the
 * transport and the parameter set passed to its constructor.
 */
package com.ixtero.forms.engine.submission.configuration;

import com.ixtero.forms.api.configuration.ParameterSet;

import java.io.Serializable;

/**
 * The transport of a stack: a type name or a class name, with the parameters handed to it.
 * 
 * @see com.ixtero.forms.engine.submission.SubmissionStack
 */
public class TransportConfiguration implements Serializable {

	/**
	 * type and className are each null when not configured; the stack uses the type when both are
	 * set.
	 */
	public TransportConfiguration(String type, String className, ParameterSet configuration) {
		super();
		this.type = type;
		this.className = className;
		this.configuration = configuration;
	}

	private final String type;
	private final String className;
	/**
	 * The same parameter set is passed to the transport, for example 'host', 'port' and 'timeout'
	 * for the minimum LLP TCP transports.
	 */
	private final ParameterSet configuration;

	public String getType() {
		return type;
	}

	public String getClassName() {
		return className;
	}

	public ParameterSet getConfiguration() {
		return configuration;
	}
}
