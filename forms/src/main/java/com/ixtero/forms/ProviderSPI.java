package com.ixtero.forms;

import com.ixtero.forms.api.XMLContentFactory;
import com.ixtero.forms.api.pageflow.PageFlowEngine;
import com.ixtero.forms.api.retrieval.FormRequestFactory;
import com.ixtero.forms.api.retrieval.RetrievalEngine;
import com.ixtero.forms.api.submission.FormSubmissionFactory;
import com.ixtero.forms.api.submission.SubmissionEngine;

/**
 *  This is the Service Provider Interface that All Provider should implement.
 */
public interface ProviderSPI
{

    /**
     *  Retrieve the RetrievalEngine interface
     */
    public RetrievalEngine getRetrievalEngine();

    /**
     *  Retrieve the SubmissionEngine interface
     */
    public SubmissionEngine getSubmissionEngine();

    /**
     *  Retrieve the PageFlowEngine interface.
     */
    public PageFlowEngine getPageFlowEngine();

    /**
     *  Retrieve the XMLDocumentFactory interface
     */
    public XMLContentFactory getXMLDocumentFactory();

    /**
     *
     *  Retrieve the FormRequestFactory interface
     */
    public FormRequestFactory getFormRequestFactory();

    /**
     *  Retrieves an instance of the Form Submission factory
     */
    public FormSubmissionFactory getFormSubmissionFactory();
}
