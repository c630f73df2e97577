/*
 * Callers decide from the boolean result whether a condition holds for the parsed reply.
 */
package com.ixtero.forms.engine.submission.configuration;

import com.ixtero.forms.api.FormsException;
import com.ixtero.forms.api.ParsedContent;

/**
 * A test on a parsed reply, used for the success condition and the response code conditionals.
 * 
 * @see com.ixtero.forms.engine.submission.ResponseAnalysis
 */
public interface Expression {

	public boolean evaluate(ParsedContent parsedContent) throws FormsException;
}
