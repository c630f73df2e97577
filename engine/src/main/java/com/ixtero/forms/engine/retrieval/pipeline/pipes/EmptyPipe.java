package com.ixtero.forms.engine.retrieval.pipeline.pipes;

import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.api.retrieval.Form;
import com.ixtero.forms.api.retrieval.pipe.Pipe;
import com.ixtero.forms.api.retrieval.pipe.PipeCondition;
import com.ixtero.forms.api.retrieval.pipe.PipeException;
import com.ixtero.forms.api.retrieval.pipe.PipelineContext;

/**
 * A pipe which does nothing itself on execution and only passes on to the next pipe.
 */
public class EmptyPipe implements Pipe {
    /** The pipe key, for configuration. */
    public static final String KEY = "empty";

    /** The next pipe. */
    private final Pipe pipeline;

    /** The pipeline condition. */
    private final PipeCondition condition;

    /**
     * Create an empty pipe, which acts as the end of a pipeline.
     */
    public EmptyPipe() {
        // The no-argument form ends the chain at the shared EndPipe instance and never skips, so
        // it can stand as the last link of a pipeline.
        pipeline = EndPipe.getInstance();
        condition = PipeCondition.UNCONDITIONAL;
    }

    /**
     * Create an empty pipe with the specified configuration.
     * @param configuration The configuration.
     * @param pipeCondition The condition under which the pipe will be invoked, possibly prematurely terminating
     * the pipeline.
     * @param next The next pipe, to be executed by this pipe. It must be nonnull.
     * @throws ConfigurationException on invalid configuration (this will always happen if any configuration data is
     * supplied)
     */
    public EmptyPipe(ParameterSet configuration, PipeCondition pipeCondition, Pipe next)
    throws ConfigurationException{
        if (next == null) {
            throw new NullPointerException("Next pipe cannot be null");
        }

        this.pipeline = next;
        this.condition = pipeCondition;

        // Any property key at all is rejected, because this pipe takes no parameters. The
        // configuration must not be null.
        if (configuration.getPropertyKeys().size() > 0) {
            throw new ConfigurationException("Tried to configure an empty pipe with a non-empty configuration");
        }
    }

    @Override
	public Form execute(final PipelineContext context, final Form form)
    throws PipeException,
    InterruptedException {
        // The condition is never checked here. Execution always hands the same context and form
        // straight to the next pipe.
        return this.pipeline.execute(context, form);
    }

	public PipeCondition getCondition() {
        return condition;
    }
}
