/*
 * What SubmissionEngine.submit returns: a response code, a list of errors and a success flag.
 */
package com.ixtero.forms.api.submission;

import java.util.List;

/**
 * The outcome of a submission.
 */
public interface FormSubmissionResult {

    public String getResponseCode();

    public List getErrors();

    public boolean succeeded();
}
