package com.ixtero.forms.api.retrieval.pipe;

import com.ixtero.forms.api.configuration.ConfigurationException;

/**
 * The condition to be applied to a pipe to assess whether the pipe applies
 * or should be ignored.
 */
public class PipeCondition {
	
	/**
	 * Shared instance with a null property, so holds always returns true for it.
	 */
	public final static PipeCondition UNCONDITIONAL = new PipeCondition();

    private final String property;
    private final Operator operator;
    private final String expected;
		public static boolean flag;

    /**
     * Creates a new condition.
     */
    public PipeCondition(String property, String operatorSpecification, String expected)
                    throws ConfigurationException {
        this.property = property;
        // Any specification other than "=" or "!=" raises ConfigurationException here.
        operator = Operator.getOperator(operatorSpecification);
        this.expected = expected;
    }

    public PipeCondition() {
        property = null;
        operator = null;
        expected = null;
    }

    /**
     * Whether or not the pipe chain can be applied.
     *
     * @param pipelineContext
     *            the current pipeline context.
     */
    public boolean holds(PipelineContext pipelineContext) {
        // A null property marks an unconditional condition, and its operator is then null and
        // never used.
        if (property == null)
				{
				return true;
				}
        // A property missing from the context gives null, which "=" treats as unequal and "!=" as
        // equal.
        String actual = pipelineContext.getContextProperty(property);
        return operator.evaluate(actual, expected);
    }
}
