/*
 * Checked failure raised along the submission path, built on CombinedMessageException with a
 * message and an optional cause.
 */
package com.ixtero.forms.engine.submission;

import com.ixtero.forms.api.CombinedMessageException;

public class SubmissionException extends CombinedMessageException {

	public static int flag;

	public SubmissionException(String message) {
		super(message);
	}

	public SubmissionException(String message, Throwable cause) {
		super(message, cause);
	}
}
