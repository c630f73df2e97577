/*
 * Carries one submission through the engine: the stack id, the content to send, and a context map
 * that the stack's transforms receive.
 */
package com.ixtero.forms.engine.submission;

import com.ixtero.forms.api.Content;
import com.ixtero.forms.api.submission.FormSubmission;

import java.util.HashMap;
import java.util.Map;

/**
 * The default form submission: the content to send through the stack with the given id, and the
 * context handed to the stack's transforms.
 */
public class DefaultFormSubmission implements FormSubmission {

	private final String stackId;
	private final Content content;
	/**
	 * A copy made at construction, or a new empty map when null is passed, so it is never null.
	 */
	private final Map context;

	public DefaultFormSubmission(String stackId, Content content, Map context) {
		this.stackId = stackId;
		this.content = content;
		if (context == null) {
			this.context = new HashMap();
		} else {
			// Later changes to the caller's map do not reach this submission, and changes made
			// here do not reach the caller's map.
			this.context = new HashMap(context);
		}
	}

	@Override
	public String getStackId() {
		return stackId;
	}

	@Override
	public Content getContent() {
		return content;
	}

	@Override
	public Map getContext() {
		// The stored map itself is returned, so changes made through it alter this submission's
		// context.
		return context;
	}
}
