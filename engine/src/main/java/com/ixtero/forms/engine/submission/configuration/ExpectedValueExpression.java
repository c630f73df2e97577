/*
 * Checks one named field of parsed response content against a fixed string; the loader builds it
 * for success conditions and response-code conditionals that give a field and an expected-value
 * instead of an XPath expression.
 */
package com.ixtero.forms.engine.submission.configuration;

import com.ixtero.forms.api.FormsException;
import com.ixtero.forms.api.ParsedContent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An expression that compares the value of a field against an expected value.
 * 
 * @see com.ixtero.forms.engine.submission.ResponseAnalysis
 */
public class ExpectedValueExpression implements Expression {

	private static final Logger logger = LogManager.getLogger(ExpectedValueExpression.class);

	public ExpectedValueExpression(String field, String expectedValue) {
		this.field = field;
		this.expectedValue = expectedValue;
	}

	private final String field;
	private final String expectedValue;

	public String getExpectedValue() {
		return expectedValue;
	}

	public String getField() {
		return field;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixtero.forms.engine.submission.configuration.Expression#evaluate(com.ixtero.forms.api.ParsedContent)
	 */
	public boolean evaluate(ParsedContent parsedContent) throws FormsException {
		String value = parsedContent.getFieldValue(field);
		logger.debug("Comparing '" + expectedValue + "' to '" + value + "'");

		// The match is exact and case-sensitive: an expected "OK" against "ok" gives false, and a
		// null expected value matches only when getFieldValue returns null.
		return expectedValue == null ? value == null : expectedValue.equals(value);
	}
}
