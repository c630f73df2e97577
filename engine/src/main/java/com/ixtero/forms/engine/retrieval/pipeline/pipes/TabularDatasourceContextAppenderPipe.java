package com.ixtero.forms.engine.retrieval.pipeline.pipes;

import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.retrieval.Form;
import com.ixtero.forms.api.retrieval.pipe.Pipe;
import com.ixtero.forms.api.retrieval.pipe.PipeCondition;
import com.ixtero.forms.api.retrieval.pipe.PipeException;
import com.ixtero.forms.api.retrieval.pipe.PipelineContext;
import com.ixtero.forms.engine.retrieval.datasource.DatasourceException;
import com.ixtero.forms.engine.retrieval.datasource.DatasourceFactory;
import com.ixtero.forms.engine.retrieval.datasource.TabularDatasourceConnection;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.TabularDatasourceContextAppenderPipeConfiguration;

import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A pipe which appends context from a tabular datasource.
 */
public class TabularDatasourceContextAppenderPipe implements Pipe {
    /** A logger, for debug and error info. */
    private static final Logger LOGGER = LogManager.getLogger(TabularDatasourceContextAppenderPipe.class);

    /** A placeholder for undefined columns. */
    public static final Object UNDEFINED_COLUMN_VALUE = new Object();

    /** The next pipe. */
    private final Pipe next;

    /** The datasource factory. */
    private final DatasourceFactory datasourceFactory;

    /** The configuration of this pipe. */
    private TabularDatasourceContextAppenderPipeConfiguration config;

    /** The pipeline condition. */
    private final PipeCondition condition;

    /**
     * Create a new context appender which will query from a tabular datasource to write to the current
     * pipeline context.
     * @param pipeCondition The condition under which the pipe will be invoked, possibly prematurely terminating
     * the pipeline.
     * @param datasourceFactory Factory for retrieving configured data sources.
     * @param appenderConfig What this pipe will read from.
     * @param next The next pipe, which will be executed by this pipe.
     * @throws NullPointerException if the next pipe is null.
     */
    public TabularDatasourceContextAppenderPipe(
        final PipeCondition pipeCondition,
        final DatasourceFactory datasourceFactory,
        final TabularDatasourceContextAppenderPipeConfiguration appenderConfig,
        final Pipe next) throws NullPointerException {
        // Only next is checked here. A null condition, factory or configuration only fails later,
        // when execute runs.
        if (next == null) {
            throw new NullPointerException("Next pipe cannot be null");
        }

        this.next = next;
        this.condition = pipeCondition;
        this.datasourceFactory = datasourceFactory;
        this.config = appenderConfig;
    }

    @Override
	public Form execute(final PipelineContext context, final Form sourceForm)
    throws  PipeException, InterruptedException {
        if (!this.condition.holds(context)) {
            return this.next.execute(context, sourceForm);
        }

        try {
            // The datasource is looked up by name and queried on every execution, not at
            // construction. Lookup or configuration errors surface here and are wrapped as
            // PipeException.
            final TabularDatasourceConnection connection =
                datasourceFactory.getTabularDatasource(config.getDatasourceName()).query(context);

            // Only the first row is read. If there are no rows, the context is left unchanged and
            // the pipeline continues without error.
            if (connection.nextRow()) {
                final Iterator colMapIt = config.getColumnMappings().iterator();

                while (colMapIt.hasNext()) {
                    final ColumnMapping colMap = (ColumnMapping) colMapIt.next();
                    // Each mapped column's value is stored through toString under the mapping's
                    // path, so only its string form reaches the context.
                    context.setContextProperty(colMap.getPath(), connection.getColumn(colMap.getColumnName()).toString());
                }
            }

            // This second call moves past the first row only to detect extra rows. Extra rows are
            // never read; they only cause a warning.
            if (connection.nextRow()) {
                LOGGER.warn(
                    "More than one row is returned by datasource. Only the first row is "
                    + "used, others are ignored.");
            }
        } catch (DatasourceException e) {
            throw new PipeException("There was an error executing tabular datasource context appender pipe.", e);
        } catch (ConfigurationException e) {
            throw new PipeException("There was an error executing tabular datasource context appender pipe.", e);
        }

        // This is reached only when the query and the mappings completed without a datasource or
        // configuration error.
        return this.next.execute(context, sourceForm);
    }

	public PipeCondition getCondition() {
        return condition;
    }
}
