/*
 * Condition given as an XPath string and handed to the parsed content for evaluation; it applies
 * only to XML content.
 */
package com.ixtero.forms.engine.submission.configuration;

import com.ixtero.forms.api.FormsException;
import com.ixtero.forms.api.ParsedContent;
import com.ixtero.forms.api.XMLContent;

/**
 * An XPath expression evaluated against XML content.
 * 
 * @see com.ixtero.forms.engine.submission.ResponseAnalysis
 */
public class XPathExpression implements Expression {

	public XPathExpression(String expression) {
		this.xpathExpression = expression;
	}

	/**
	 * Stored exactly as read from the xpath-expression element; it is not compiled or checked
	 * here.
	 */
	private final String xpathExpression;

	public String getXPathExpression() {
		return xpathExpression;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixtero.forms.engine.submission.configuration.Expression#evaluate(com.ixtero.forms.api.ParsedContent)
	 */
	public boolean evaluate(ParsedContent parsedContent) throws FormsException {
		// Other content raises UnsupportedOperationException, which is unchecked, so callers that
		// catch only FormsException do not intercept it.
		if (parsedContent instanceof XMLContent) {
			return parsedContent.evaluate(xpathExpression);
		}

		throw new UnsupportedOperationException("XPath expressions can only be evaluated against xml content. Use the field/expected value expression notation for non-xml content, or transform the content into xml first.");
	}
}
