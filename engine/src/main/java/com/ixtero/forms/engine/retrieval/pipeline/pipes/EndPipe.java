/*
 * Ends a chain of pipes. Other pipes finish by calling next.execute, and this one returns the form
 * unchanged without calling anything, so the chain unwinds from here. It has no condition and
 * ignores the context; the private constructor keeps a single shared instance.
 */
package com.ixtero.forms.engine.retrieval.pipeline.pipes;

import com.ixtero.forms.api.retrieval.Form;
import com.ixtero.forms.api.retrieval.pipe.Pipe;
import com.ixtero.forms.api.retrieval.pipe.PipelineContext;

/**
 * The last link of every pipeline: it returns the form it is given.
 */
public final class EndPipe implements Pipe {

    /** The shared instance; the pipe holds no state. */
    private static final EndPipe INSTANCE = new EndPipe();

    private EndPipe() {
    }

    /**
     * @return the shared end pipe.
     */
    public static EndPipe getInstance() {
        return INSTANCE;
    }

    @Override
    public Form execute(final PipelineContext context, final Form form) {
        return form;
    }
}
