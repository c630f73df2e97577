/*
 * Gives the submission engine's callers a way to build submissions without naming the
 * implementation class.
 */
package com.ixtero.forms.engine.submission;

import com.ixtero.forms.api.Content;
import com.ixtero.forms.api.submission.FormSubmission;
import com.ixtero.forms.api.submission.FormSubmissionFactory;

import java.util.Map;

/**
 * Creates DefaultFormSubmissions.
 */
public class DefaultFormSubmissionFactory implements FormSubmissionFactory {

	@Override
	public FormSubmission createFormSubmission(String stackId, Content content, Map context) {
		// The context may be null; the submission then starts with an empty map.
		return new DefaultFormSubmission(stackId, content, context);
	}
}
