/*
 * Judges a transport reply against a ResponseAnalysisConfiguration, doing all the work in the
 * constructor. It evaluates the success expression, then extracts a response code on success or
 * error texts on failure. A ResponseParser built around this analysis parses the reply for each
 * expression. The results are fixed afterwards and read through the getters.
 */
package com.ixtero.forms.engine.submission;

import com.ixtero.forms.api.Content;
import com.ixtero.forms.api.FormsException;
import com.ixtero.forms.engine.parser.ParsingEngine;
import com.ixtero.forms.engine.submission.configuration.Expression;
import com.ixtero.forms.engine.submission.configuration.ResponseAnalysisConfiguration;
import com.ixtero.forms.engine.submission.configuration.ResponseCodeConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ResponseAnalysis {

	private static final Logger logger = LogManager.getLogger(ResponseAnalysis.class);

	private static final String NO_ERROR_TEXT_MESSAGE = "The form submission was unsuccessful, however no error message was returned from the remote system.";

	private final ResponseParser parser;
	final ResponseAnalysisConfiguration configuration;
	final ParsingEngine parsingEngine;
	private final boolean successful;
	private final List errors;
	private final String responseCode;

	public ResponseAnalysis(Content response, ResponseAnalysisConfiguration config, ParsingEngine engine) throws SubmissionException {

		// The parser is given this object before configuration and parsingEngine are set. Its
		// first use is in evaluateSuccessCondition, after both fields have been assigned.
		this.parser = new ResponseParser(this, response);

		this.configuration = config;
		this.parsingEngine = engine;

		if (logger.isDebugEnabled()) {
			logger.debug("Analysing response :\n" + response);
		}

		successful = evaluateSuccessCondition();
		if (successful) {
			this.errors = new LinkedList();
			responseCode = extractResponseCode();
		} else {
			errors = extractErrors();
			// Adding a message when none was extracted gives a failed analysis at least one error,
			// as DefaultFormSubmissionResult requires.
			if (errors.isEmpty()) {
				errors.add(config.getDefaultErrorText() == null ? NO_ERROR_TEXT_MESSAGE : config.getDefaultErrorText());
			}
			responseCode = null;
		}
	}


	private boolean evaluateSuccessCondition() throws SubmissionException {
		// With no success expression configured, every reply counts as successful, so only the
		// response code is extracted.
		if (configuration.getSuccessConditionExpression() == null) return true;
		try {
			return configuration.getSuccessConditionExpression().evaluate(parser.parse());
		} catch (FormsException e) {
			throw new SubmissionException("There was a problem determining the success condition.", e);
		}
	}


	private List extractErrors() throws SubmissionException {
		String errorExpression = configuration.getErrorTextExpression();
		if (errorExpression == null) return new LinkedList();
		try {
			// An error expression containing "Fault" is not evaluated. Instead, the whole parsed
			// reply is serialized and returned as the single error text.
			if (errorExpression.indexOf("Fault") != -1) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				parser.parse().writeToStream(out);
				List values = new LinkedList();
				// The bytes are decoded with the platform default charset.
				values.add(new String(out.toByteArray()));
				return values;
			}

			return parser.parse().getFieldValues(configuration.getErrorTextExpression());
		} catch (FormsException e) {
			throw new SubmissionException("There was a problem extracting the error text.", e);
		} catch (IOException e) {
			throw new SubmissionException("There was a problem extracting the soap fault text", e);
		}
	}


	private String extractResponseCode() throws SubmissionException {
		ResponseCodeConfiguration codeConfig = configuration.getResponseCodeConfiguration();
		if (codeConfig == null) return null;

		if (codeConfig.getField() != null) {
			try {
				// A configured field takes precedence: its value is returned and the expression
				// list is never consulted.
				return parser.parse().getFieldValue(configuration.getResponseCodeConfiguration().getField());
			} catch (FormsException e) {
				throw new SubmissionException("There was a problem extracting the response code from the submission reply.", e);
			}
		}

		// Expressions and codes are parallel lists matched by index, and the first expression that
		// evaluates true picks its code. For example, if expression 0 is false and expression 1 is
		// true, code 1 is returned. With no match the code is null.
		for (int i = 0; i < codeConfig.getExpressions().size(); i++) {
			try {
				if (((Expression)codeConfig.getExpressions().get(i)).evaluate(parser.parse())) {
					return (String)codeConfig.getCodes().get(i);
				}
			} catch (FormsException e) {
				throw new SubmissionException("There was an error evaluating a response code condition.");
			}
		}
		return null;
	}


	public List getErrors() {
		return errors;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public boolean isSuccessful() {
		return successful;
	}
}
