/*
 * Holds the outcome of one submission: the response code, the reply content, the originating
 * submission, a success flag and the error messages, none of which change after construction.
 */
package com.ixtero.forms.engine.submission;

import com.ixtero.forms.api.Content;
import com.ixtero.forms.api.submission.FormSubmission;
import com.ixtero.forms.api.submission.FormSubmissionResult;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DefaultFormSubmissionResult implements FormSubmissionResult {

	private final String responseCode;
	private final Content content;
	private final FormSubmission submission;
	private final boolean success;
	private final List errors;

	public DefaultFormSubmissionResult(String responseCode, Content content, FormSubmission submission, boolean success, List errors) {
		// A failed result must carry at least one error, and ResponseAnalysis supplies a default
		// message so its results meet this rule. The errors list must not be null in either case,
		// because null throws NullPointerException here or in the copy below.
		if (!success && errors.isEmpty()) {
			throw new IllegalArgumentException("Must have at least one error message if submission failed.");
		}
		this.responseCode = responseCode;
		this.content = content;
		this.submission = submission;
		this.success = success;
		// Copying keeps later changes to the caller's list out of this result, and getErrors
		// exposes the copy read-only.
		this.errors = new LinkedList(errors);
	}

	@Override
	public String getResponseCode() {
		return responseCode;
	}

	public boolean hasContent() {
		return content != null;
	}

	public Content getContent() {
		return content;
	}

	@Override
	public List getErrors() {
		return Collections.unmodifiableList(errors);
	}

	@Override
	public boolean succeeded() {
		return success;
	}

	public FormSubmission getFormSubmission() {
		return submission;
	}
}
