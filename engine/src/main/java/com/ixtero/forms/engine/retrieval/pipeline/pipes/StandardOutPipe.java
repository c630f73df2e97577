package com.ixtero.forms.engine.retrieval.pipeline.pipes;

import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.api.retrieval.Form;
import com.ixtero.forms.api.retrieval.pipe.Pipe;
import com.ixtero.forms.api.retrieval.pipe.PipeCondition;
import com.ixtero.forms.api.retrieval.pipe.PipeException;
import com.ixtero.forms.api.retrieval.pipe.PipelineContext;

import java.io.IOException;

/**
 * A pipeline operation which prints the context and the form to standard
 * output.
 */
public class StandardOutPipe implements Pipe {
    /** The pipe key, for configuration. */
    public static final String KEY = "stdout";

    /** The next pipe. */
    private final Pipe next;

    /** The pipeline condition. */
    private final PipeCondition condition;

    /**
     * Create a standard out pipe.
     * @param configuration The configuration.
     * @param pipeCondition The condition under which the pipe will be invoked, possibly prematurely terminating
     * the pipeline.
     * @param next The next pipe, the execution of which is delegated to by this pipe.
     * @throws ConfigurationException if any configuration data is supplied.
     */
    public StandardOutPipe(final ParameterSet configuration, final PipeCondition pipeCondition, final Pipe next)
    throws ConfigurationException{
        if (next == null) {
            throw new NullPointerException("Next pipe cannot be null");
        }

        this.next = next;
        this.condition = pipeCondition;

        // Any property key is rejected, because this pipe takes no parameters. The configuration
        // must not be null.
        if (configuration.getPropertyKeys().size() > 0) {
            throw new ConfigurationException("Tried to configure an empty pipe with a non-empty configuration");
        }

    }

    @Override
	public Form execute(final PipelineContext context, final Form form)
    throws PipeException,
    InterruptedException {
        // If the condition does not hold, nothing is printed but the chain still continues. The
        // condition only decides whether this pipe's own output runs.
        if (!this.condition.holds(context)) {
            return this.next.execute(context, form);
        }

        System.out.println("Pipeline context:");
        // The context is printed through its toString.
        System.out.println(context);
        System.out.println("Form:");

        try {
            // Output goes straight to System.out. If the write fails, the IOException is wrapped
            // and the next pipe is not run.
            form.getContent().writeToStream(System.out);
        } catch (IOException e) {
            throw new PipeException("An error occurred writing the form to the system output stream", e);
        }

        return this.next.execute(context, form);
    }

	public PipeCondition getCondition() {
        return condition;
    }
}
