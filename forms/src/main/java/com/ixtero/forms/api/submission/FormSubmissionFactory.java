/*
 * Bundles a stack id, content and context map into one FormSubmission for SubmissionEngine.submit.
 */
package com.ixtero.forms.api.submission;

import com.ixtero.forms.api.Content;

import java.util.Map;

/**
 * Creates form submissions.
 */
public interface FormSubmissionFactory {

    public FormSubmission createFormSubmission(String stackId, Content content, Map context);
}
