package com.ixtero.forms.api.retrieval.pipe;

import com.ixtero.forms.api.retrieval.Form;

import java.io.Serializable;

/**
 * One stage of a retrieval pipeline. Pipelines are cached, so pipes are Serializable.
 */
public interface Pipe extends Serializable {

    /**
     * Process the form and hand it on to the rest of the pipeline.
     */
    public Form execute(PipelineContext context, Form form) throws PipeException, InterruptedException;
}
