/*
 * Queries a named tabular datasource, copies its rows into the form's XML instance, and then
 * passes the form to the next pipe. The constructor builds the model and instance XPaths once.
 * execute finds the insertion node through three single-node selections and then runs the query.
 * It fills nodes through writeRow, which relies on getColumn to tell absent columns from present
 * ones. Besides the form's DOM, values may also be copied into the shared pipeline context.
 */
package com.ixtero.forms.engine.retrieval.pipeline.pipes;

import com.ixtero.forms.api.FormsException;
import com.ixtero.forms.api.XMLContent;
import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.retrieval.Form;
import com.ixtero.forms.api.retrieval.pipe.Pipe;
import com.ixtero.forms.api.retrieval.pipe.PipeCondition;
import com.ixtero.forms.api.retrieval.pipe.PipeException;
import com.ixtero.forms.api.retrieval.pipe.PipelineContext;
import com.ixtero.forms.engine.retrieval.datasource.DatasourceException;
import com.ixtero.forms.engine.retrieval.datasource.DatasourceFactory;
import com.ixtero.forms.engine.retrieval.datasource.TabularDatasourceConnection;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.TabularDatasourcePipeConfiguration;
import com.ixtero.forms.engine.xml.DomException;
import com.ixtero.forms.engine.xml.DomUtil;

import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A pipe which writes the rows of a tabular datasource into the form's instance.
 * <p>
 * The insertion root is found under the first element of the chosen instance of the chosen
 * model, as for {@link XMLDatasourcePipe}. With {@link Operation#UPDATE} the first row is written
 * into the insertion root; with {@link Operation#APPEND} a copy of the insertion root is added
 * after it for each row, and each row is written into its copy. A row is written by putting each
 * mapped column's value at the mapping's XPath, relative to the element written into.
 */
public class TabularDatasourcePipe implements Pipe {
    /** A logger, for debug and error info. */
    private static final Logger LOGGER = LogManager.getLogger(TabularDatasourcePipe.class);

    /** A placeholder for undefined columns. */
    public static final Object UNDEFINED_COLUMN_VALUE = new Object();

    /** The next pipe. */
    private final Pipe next;

    /** The datasource factory. */
    private final DatasourceFactory datasourceFactory;

    /** The configuration of this pipe. */
    private final TabularDatasourcePipeConfiguration config;

    /** The pipeline condition. */
    private final PipeCondition condition;

    /** The XPath to the insertion model. */
    private final String modelXPath;

    /** The XPath to the data insertion instance. */
    private final String instanceXPath;

    /**
     * Create a pipe which will query a tabular datasource and write its rows into the form.
     * @param pipeCondition The condition under which the pipe will be invoked.
     * @param datasourceFactory Factory for retrieving configured data sources.
     * @param pipeConfig The datasource, insertion root, operation and column mappings.
     * @param next The next pipe, which will be executed by this pipe.
     */
    public TabularDatasourcePipe(
        final PipeCondition pipeCondition,
        final DatasourceFactory datasourceFactory,
        final TabularDatasourcePipeConfiguration pipeConfig,
        final Pipe next) {
        // The next pipe is checked first because every path through execute ends by calling it.
        if (next == null) {
            throw new NullPointerException("Next pipe cannot be null");
        }

        this.next = next;
        this.condition = pipeCondition;
        this.datasourceFactory = datasourceFactory;
        this.config = pipeConfig;

        // The model and instance are given by id; without one the first is used.
        if (pipeConfig.getModelXPath() != null) {
            // The configured value is used as an id: a value of main yields
            // MODEL_XPATH[@id='main']. The value is inserted as is, so it must not contain a
            // single quote.
            this.modelXPath = XMLDatasourcePipe.MODEL_XPATH + "[@id='" + pipeConfig.getModelXPath() + "']";
        } else {
            // With no id given, [1] picks the first model in document order.
            this.modelXPath = XMLDatasourcePipe.MODEL_XPATH + "[1]";
        }
        if (pipeConfig.getInstanceXPath() != null) {
            this.instanceXPath = XMLDatasourcePipe.INSTANCE_XPATH + "[@id='" + pipeConfig.getInstanceXPath() + "']/*";
        } else {
            this.instanceXPath = XMLDatasourcePipe.INSTANCE_XPATH + "[1]/*";
        }
    }

    @Override
    public Form execute(final PipelineContext context, final Form form) throws PipeException, InterruptedException {
        // When the condition fails, the datasource is not queried and the form goes on untouched.
        if (!this.condition.holds(context)) {
            return this.next.execute(context, form);
        }

        final Element formElement;
        try {
            // The form's content must be XMLContent for the cast to succeed; a FormsException from
            // reading its document becomes a PipeException.
            formElement = ((XMLContent) form.getContent()).getDocument().getDocumentElement();
        } catch (FormsException e) {
            throw new PipeException("There was an error executing tabular datasource pipe.", e);
        }

        try {
            // The search narrows in three steps: the model under the document element, then the
            // instance child under the model, then the configured insertion root relative to that
            // child.
            final Node modelNode = DomUtil.selectUniqueNode(formElement, this.modelXPath);
            final Node instanceNode = DomUtil.selectUniqueNode(modelNode, this.instanceXPath);
            final Node insertionNode = DomUtil.selectUniqueNode(instanceNode, this.config.getInsertionRoot());

            // The query runs only after the insertion node has been found, so a form without that
            // node fails before the datasource is touched.
            final TabularDatasourceConnection connection =
                this.datasourceFactory.getTabularDatasource(this.config.getDatasourceName()).query(context);

            // Example with rows A and B: the original node is left unfilled, a copy filled with A
            // is placed right after it, and a copy filled with B after that. With no rows, nothing
            // is added.
            if (this.config.getOperation() == Operation.APPEND) {
                // Each copy goes after the previous one, so the rows keep their order.
                Node previous = insertionNode;
                while (connection.nextRow()) {
                    // The clone is deep and is taken from the unfilled insertion node, so each
                    // copy starts from the template rather than from the previous row's values.
                    final Node row = insertionNode.cloneNode(true);
                    // When previous is its parent's last child, getNextSibling is null, and
                    // insertBefore with a null reference appends at the end as the DOM specifies.
                    insertionNode.getParentNode().insertBefore(row, previous.getNextSibling());
                    writeRow(context, connection, row);
                    previous = row;
                }
            } else if (connection.nextRow()) {
                writeRow(context, connection, insertionNode);
                // This second nextRow only checks whether further rows exist so it can warn; those
                // rows are never read.
                if (connection.nextRow()) {
                    LOGGER.warn(
                        "More than one row is returned by datasource. Only the first row is "
                        + "used, others are ignored.");
                }
            }
            // The connection is closed after the rows are written and before the next pipe runs.
            connection.close();
        } catch (DomException e) {
            // Every failure type is wrapped in a PipeException with the same message, and the
            // original is kept as the cause.
            throw new PipeException("There was an error executing tabular datasource pipe.", e);
        } catch (DatasourceException e) {
            throw new PipeException("There was an error executing tabular datasource pipe.", e);
        } catch (ConfigurationException e) {
            throw new PipeException("There was an error executing tabular datasource pipe.", e);
        }

        // The next pipe runs only when the write succeeded, because any exception above stops the
        // chain.
        return this.next.execute(context, form);
    }

    /**
     * Writes the current row into the node through the column mappings, and copies values into the
     * context where a mapping asks for it.
     */
    private void writeRow(final PipelineContext context, final TabularDatasourceConnection connection,
            final Node node) throws DatasourceException, DomException, PipeException {
        // Mappings are applied in list order. A missing required column therefore aborts partway
        // through a row, after the earlier mappings of that row are already written.
        final Iterator colMapIt = this.config.getColumnMappings().iterator();

        while (colMapIt.hasNext()) {
            final ColumnMapping colMap = (ColumnMapping) colMapIt.next();
            final Object value = getColumn(connection, colMap.getColumnName());

            // The check compares identity with the sentinel object, which no datasource returns,
            // so an absent column is never confused with a real value.
            if (value == UNDEFINED_COLUMN_VALUE) {
                if (colMap.isRequired()) {
                    throw new PipeException("The required column '" + colMap.getColumnName()
                        + "' is not defined in datasource '" + this.config.getDatasourceName() + "'.");
                }
                // An absent optional column leaves the target node's existing text as it was.
                continue;
            }
            // The value is written as its toString form, at a path evaluated relative to the node
            // being filled.
            DomUtil.setNodeText(DomUtil.selectUniqueNode(node, colMap.getPath()), value.toString());
            if (colMap.getCopyIntoContextAs() != null) {
                // The property is set once per row, so in APPEND mode the key ends up holding the
                // last row's value.
                context.setContextProperty(colMap.getCopyIntoContextAs(), value.toString());
            }
        }
    }

    /**
     * Gives the column's value, or UNDEFINED_COLUMN_VALUE when the datasource lacks the column.
     * Column names match ignoring case, as connections look them up.
     */
    private static Object getColumn(final TabularDatasourceConnection connection, final String columnName)
        throws DatasourceException {
        // Column names are scanned linearly for every mapping of every row. A match only shows the
        // column is present; the value is then fetched using the mapping's own spelling of the
        // name.
        final Iterator names = connection.getColumnNames().iterator();
        while (names.hasNext()) {
            if (columnName.equalsIgnoreCase((String) names.next())) {
                return connection.getColumn(columnName);
            }
        }
        // This is also the result when the connection reports no columns at all.
        return UNDEFINED_COLUMN_VALUE;
    }
}
