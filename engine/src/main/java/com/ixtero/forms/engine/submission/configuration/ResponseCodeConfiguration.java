/*
 * Describes how a response code is found in a reply, using one of two modes chosen by the
 * constructor that builds it. Field mode keeps only the field name. List mode keeps only the
 * paired expression and code lists.
 */
package com.ixtero.forms.engine.submission.configuration;

import java.util.List;

/**
 * How the response code is taken from a reply: either the value of a field, or the code paired
 * with the first expression that holds.
 * 
 * @see com.ixtero.forms.engine.submission.ResponseAnalysis
 */
public class ResponseCodeConfiguration {

	/**
	 * The response code is the value of this field. The expression and code lists stay null.
	 */
	public ResponseCodeConfiguration(String field) {
		super();
		this.field = field;
		this.expressions = null;
		this.codes = null;
	}

	/**
	 * Expressions and codes are parallel lists: the code at an index goes with the expression at
	 * the same index. The field stays null.
	 */
	public ResponseCodeConfiguration(List expressions, List codes) {
		super();
		this.field = null;
		// Both lists are kept as they are passed in, not copied, so any later change to them shows
		// through these getters.
		this.expressions = expressions;
		this.codes = codes;
	}

	private final String field;
	private final List expressions;
	private final List codes;

	public String getField() {
		return field;
	}

	public List getExpressions() {
		return expressions;
	}

	public List getCodes() {
		return codes;
	}
}
