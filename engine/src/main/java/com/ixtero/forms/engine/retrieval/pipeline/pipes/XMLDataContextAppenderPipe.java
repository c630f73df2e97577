/*
 * Copies values from an XML datasource backed by the pipeline context into that same context, then
 * always continues with the next pipe. The constructor strips DATASOURCE_NAME_PREFIX from the
 * configured name and builds a PipelineContextXMLDatasource on the rest. execute queries that
 * datasource once per run. For each pair of XPath and key, it evaluates the XPath on the returned
 * content and stores the result under the key.
 */
package com.ixtero.forms.engine.retrieval.pipeline.pipes;

import com.ixtero.forms.api.FormsException;
import com.ixtero.forms.api.XMLContent;
import com.ixtero.forms.api.retrieval.Form;
import com.ixtero.forms.api.retrieval.pipe.Pipe;
import com.ixtero.forms.api.retrieval.pipe.PipeCondition;
import com.ixtero.forms.api.retrieval.pipe.PipeException;
import com.ixtero.forms.api.retrieval.pipe.PipelineContext;
import com.ixtero.forms.engine.retrieval.datasource.DatasourceException;
import com.ixtero.forms.engine.retrieval.datasource.XMLDatasource;
import com.ixtero.forms.engine.retrieval.datasource.xml.PipelineContextXMLDatasource;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.XMLDataContextAppenderPipeConfiguration;
import com.ixtero.forms.engine.utility.StringPair;

import java.util.Iterator;

/**
 * A pipe which puts the values found at XPaths of a <code>context:</code> XML datasource into the
 * pipeline context.
 */
public class XMLDataContextAppenderPipe implements Pipe {

    /** The next pipe. */
    private final Pipe next;

    /** The configuration of this pipe. */
    private final XMLDataContextAppenderPipeConfiguration config;

    /** The XML datasource. */
    private final XMLDatasource xmlDatasource;

    /** The pipeline condition. */
    private final PipeCondition condition;

    /**
     * Create a context appender which reads from an XML datasource of the pipeline context.
     * @param pipeCondition The condition under which the pipe will be invoked.
     * @param appenderConfig The datasource name, which must start with context:, and the mappings.
     * @param next The next pipe, which will be executed by this pipe.
     * @throws IllegalArgumentException if the datasource name does not start with context:.
     */
    public XMLDataContextAppenderPipe(
        final PipeCondition pipeCondition,
        final XMLDataContextAppenderPipeConfiguration appenderConfig,
        final Pipe next) {
        // The next pipe is checked first because every path through execute ends by calling it.
        if (next == null) {
            throw new NullPointerException("Next pipe cannot be null");
        }

        this.next = next;
        this.condition = pipeCondition;
        this.config = appenderConfig;

        // A null datasource name makes the startsWith call below throw NullPointerException.
        final String datasourceName = appenderConfig.getDatasourceName();
        // Only names that start with the prefix are accepted. This pipe never uses a
        // DatasourceFactory, so it cannot read any other configured datasource.
        if (!datasourceName.startsWith(PipelineContextXMLDatasource.DATASOURCE_NAME_PREFIX)) {
            throw new IllegalArgumentException("The xml data source name must start with context:");
        }
        // Example: for a name made of the prefix followed by order, the datasource is built on
        // order alone.
        this.xmlDatasource = new PipelineContextXMLDatasource(
            datasourceName.substring(PipelineContextXMLDatasource.DATASOURCE_NAME_PREFIX.length()));
    }

    @Override
    public Form execute(final PipelineContext context, final Form form) throws PipeException, InterruptedException {
        // When the condition fails, nothing is queried and the context is left unchanged.
        if (!this.condition.holds(context)) {
            return this.next.execute(context, form);
        }

        try {
            // The datasource is queried once per execution, and every mapping reads from this one
            // returned content.
            final XMLContent data = this.xmlDatasource.query(context);
            final Iterator mappings = this.config.getXmlContextMappings().iterator();

            while (mappings.hasNext()) {
                // Each pair holds the XPath first and the context key second.
                final StringPair mapping = (StringPair) mappings.next();
                // Mappings are applied in order, so if two pairs share a key, the later pair's
                // value is the one that remains.
                context.setContextProperty(mapping.getSecond(), data.getFieldValue(mapping.getFirst()));
            }
        } catch (DatasourceException e) {
            // Both failure types are wrapped in a PipeException with the same message, and the
            // original is kept as the cause.
            throw new PipeException("There was an error executing xml datasource context appender pipe.", e);
        } catch (FormsException e) {
            throw new PipeException("There was an error executing xml datasource context appender pipe.", e);
        }

        // The same form object goes on, because this pipe changes only the context.
        return this.next.execute(context, form);
    }
}
