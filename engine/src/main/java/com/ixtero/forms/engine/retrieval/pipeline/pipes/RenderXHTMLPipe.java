/*
 * Reuses TransformerPipe's flow of condition check, transformation and hand-off to the next pipe,
 * and overrides only transform. The content returned by the named transformation is cast to
 * XMLContent, and its document is wrapped in DefaultXHTMLContent. TransformerPipe.execute then
 * builds the new form around that content under the old form's id.
 */
package com.ixtero.forms.engine.retrieval.pipeline.pipes;

import com.ixtero.forms.api.Content;
import com.ixtero.forms.api.FormsException;
import com.ixtero.forms.api.XMLContent;
import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.api.retrieval.Form;
import com.ixtero.forms.api.retrieval.pipe.Pipe;
import com.ixtero.forms.api.retrieval.pipe.PipeCondition;
import com.ixtero.forms.api.retrieval.pipe.PipeException;
import com.ixtero.forms.api.retrieval.pipe.PipelineContext;
import com.ixtero.forms.engine.content.DefaultXHTMLContent;
import com.ixtero.forms.engine.transformer.TransformationEngine;

/**
 * A transformer pipe whose transformation renders the form as XHTML: the form handed on holds
 * XHTMLContent.
 */
public class RenderXHTMLPipe extends TransformerPipe {

    /**
     * Create a render pipe.
     * @param configuration The configuration, naming the transformation.
     * @param pipeCondition The condition under which the pipe will be invoked.
     * @param transformationEngine The engine that runs the transformation.
     * @param next The next pipe, to be executed by this pipe.
     * @throws ConfigurationException if the transformation is not named.
     */
    public RenderXHTMLPipe(final ParameterSet configuration, final PipeCondition pipeCondition,
            final TransformationEngine transformationEngine, final Pipe next) throws ConfigurationException {
        // All checks happen in TransformerPipe's constructor, including the check for a null next
        // pipe and the reading of the transformation name.
        super(configuration, pipeCondition, transformationEngine, next);
    }

    /**
     * Runs the transformation and wraps its document as XHTML.
     */
    @Override
    protected Content transform(final PipelineContext context, final Form form) throws PipeException {
        try {
            // The cast requires the transformation's output to be XMLContent; getDocument may
            // throw FormsException, which is handled below.
            return new DefaultXHTMLContent(((XMLContent) super.transform(context, form)).getDocument());
        } catch (FormsException e) {
            // A failure to read the document becomes a PipeException, keeping the original as its
            // cause.
            throw new PipeException("The rendered form could not be read as XHTML.", e);
        }
    }
}
