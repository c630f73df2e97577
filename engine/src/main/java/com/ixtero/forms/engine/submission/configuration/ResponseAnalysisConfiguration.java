/*
 * Immutable holder of the settings that decide how a response is parsed and judged;
 * StackConfigurationLoader fills it from a response-analysis element, and StackConfiguration can
 * also create a default instance.
 */
package com.ixtero.forms.engine.submission.configuration;

/**
 * Configuration for doing parsing of the response content.
 * 
 * @see com.ixtero.forms.engine.submission.ResponseAnalysis
 */
public class ResponseAnalysisConfiguration {

	public ResponseAnalysisConfiguration(String definition, boolean extractBeforeTransform, Expression successConditionExpression, String errorTextExpression, String defaultErrorText, ResponseCodeConfiguration responseCodeConfiguration) {
		super();
		this.definition = definition;
		this.extractBeforeTransform = extractBeforeTransform;
		this.successConditionExpression = successConditionExpression;
		this.errorTextExpression = errorTextExpression;
		this.defaultErrorText = defaultErrorText;
		this.responseCodeConfiguration = responseCodeConfiguration;
	}

	/** The definition used to parse responses as XML content. */
	private final String definition;

	/**
	 * Whether response extraction should occur before or after transformation is applied.
	 */
	private final boolean extractBeforeTransform;
	/**
	 * Null when the response-analysis element has no success-condition child.
	 */
	private final Expression successConditionExpression;
	/**
	 * Raw text of the errors child, or null when that child is absent.
	 */
	private final String errorTextExpression;
	private final String defaultErrorText;

	/**
	 * Null when the response-analysis element has no response-code child.
	 */
	private final ResponseCodeConfiguration responseCodeConfiguration;

	public static int flag;

	/**
	 * A null definition makes ResponseParser parse the response directly as XML instead of parsing
	 * it with a definition.
	 */
	public String getDefinition() {
		return definition;
	}

	public boolean extractBeforeTransform() {
		return extractBeforeTransform;
	}

	public String getErrorTextExpression() {
		return errorTextExpression;
	}

	public ResponseCodeConfiguration getResponseCodeConfiguration() {
		return responseCodeConfiguration;
	}

	public Expression getSuccessConditionExpression() {
		return successConditionExpression;
	}

	public String getDefaultErrorText() {
		return defaultErrorText;
	}

}
