/*
 * Takes a FormSubmission and returns its FormSubmissionResult, or throws FormsException when it
 * cannot.
 */
package com.ixtero.forms.api.submission;

import com.ixtero.forms.api.FormsException;

/**
 * Sends form submissions through their stacks.
 */
public interface SubmissionEngine {

    public FormSubmissionResult submit(FormSubmission submission) throws FormsException;
}
