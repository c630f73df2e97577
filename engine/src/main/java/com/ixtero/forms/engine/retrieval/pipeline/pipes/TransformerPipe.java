/*
 * Runs a named transformation over a form and continues the chain with a new form that holds the
 * result. The constructor reads the transformation name from the configuration. execute checks the
 * condition, calls the overridable transform, wraps the returned Content in a DefaultForm with the
 * old form's id, and calls the next pipe with it. Subclasses such as RenderXHTMLPipe replace only
 * transform.
 */
package com.ixtero.forms.engine.retrieval.pipeline.pipes;

import com.ixtero.forms.api.Content;
import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.api.configuration.RequiredParameter;
import com.ixtero.forms.api.retrieval.Form;
import com.ixtero.forms.api.retrieval.pipe.Pipe;
import com.ixtero.forms.api.retrieval.pipe.PipeCondition;
import com.ixtero.forms.api.retrieval.pipe.PipeException;
import com.ixtero.forms.api.retrieval.pipe.PipelineContext;
import com.ixtero.forms.api.transformer.TransformException;
import com.ixtero.forms.engine.retrieval.form.DefaultForm;
import com.ixtero.forms.engine.transformer.TransformationEngine;

/**
 * A pipe which runs a named transformation over the form's content and hands the resulting form
 * on. The pipeline context is passed to the transformation as its parameters.
 */
public class TransformerPipe implements Pipe {

    /** The name of the transformation to run. */
    public static final RequiredParameter TRANSFORMATION = new RequiredParameter("transformation");

    /** The next pipe. */
    private final Pipe next;

    /** The pipeline condition. */
    private final PipeCondition condition;

    /** The engine that runs the transformation. */
    private final TransformationEngine transformationEngine;

    /** The name of the transformation. */
    private final String transformationName;

    /**
     * Create a transformer pipe.
     * @param configuration The configuration, naming the transformation.
     * @param pipeCondition The condition under which the pipe will be invoked.
     * @param transformationEngine The engine that runs the transformation.
     * @param next The next pipe, to be executed by this pipe.
     * @throws ConfigurationException if the transformation is not named.
     */
    public TransformerPipe(final ParameterSet configuration, final PipeCondition pipeCondition,
            final TransformationEngine transformationEngine, final Pipe next) throws ConfigurationException {
        // The next pipe is checked first because every path through execute ends by calling it.
        if (next == null) {
            throw new NullPointerException("Next pipe cannot be null");
        }

        this.next = next;
        this.condition = pipeCondition;
        this.transformationEngine = transformationEngine;
        // The name is read once here, and the same name is used for every execution of this pipe.
        this.transformationName = configuration.getProperty(TRANSFORMATION);
    }

    @Override
    public Form execute(final PipelineContext context, final Form form) throws PipeException, InterruptedException {
        // A failed condition skips the transformation and passes on the original form itself, not
        // a copy.
        if (!this.condition.holds(context)) {
            return this.next.execute(context, form);
        }

        // The new form keeps the id of the form it was made from.
        return this.next.execute(context, new DefaultForm(transform(context, form), form.getId()));
    }

    /**
     * Runs the transformation over the form's content.
     */
    protected Content transform(final PipelineContext context, final Form form) throws PipeException {
        try {
            // The form's content is the input, and the pipeline context's map is given to the
            // engine as the transformation's parameters. The input form is left as is, since
            // execute builds a new form from the output.
            return this.transformationEngine.transform(this.transformationName, form.getContent(), context.getContext());
        } catch (TransformException e) {
            // The message names the transformation so the failure can be traced to its
            // configuration, and the cause is kept.
            throw new PipeException("There was an error running transformation '" + this.transformationName + "'.", e);
        }
    }
}
