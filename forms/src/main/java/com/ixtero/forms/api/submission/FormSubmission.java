/*
 * Content and context to send through the stack named by getStackId, made by FormSubmissionFactory
 * and passed to SubmissionEngine.submit.
 */
package com.ixtero.forms.api.submission;

import com.ixtero.forms.api.Content;

import java.util.Map;

/**
 * A form's content submitted through a named stack, with its context.
 */
public interface FormSubmission {

    public String getStackId();

    public Content getContent();

    public Map getContext();
}
