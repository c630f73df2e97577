package com.ixtero.forms.engine.retrieval.pipeline.pipes;

import com.ixtero.forms.api.FormsException;
import com.ixtero.forms.api.XMLContent;
import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.Parameter;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.api.configuration.RequiredParameter;
import com.ixtero.forms.api.retrieval.Form;
import com.ixtero.forms.api.retrieval.pipe.Pipe;
import com.ixtero.forms.api.retrieval.pipe.PipeCondition;
import com.ixtero.forms.api.retrieval.pipe.PipeException;
import com.ixtero.forms.api.retrieval.pipe.PipelineContext;
import com.ixtero.forms.engine.retrieval.datasource.DatasourceException;
import com.ixtero.forms.engine.retrieval.datasource.XMLDatasource;
import com.ixtero.forms.engine.retrieval.datasource.xml.PipelineContextXMLDatasource;
import com.ixtero.forms.engine.xml.DomException;
import com.ixtero.forms.engine.xml.DomUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Inserts data from an XML datasource into the form.
 */
public class XMLDatasourcePipe implements Pipe {
    /** The pipe key, for configuration. */
    public static final String KEY = "xml-datasource";

    /** The name of the xml datasource. */
    public static final RequiredParameter XML_DATASOURCE
        = new RequiredParameter("xml-datasource");

    /** The root of the insertion. XPath to do so. */
    public static final RequiredParameter INSERTION_ROOT
        = new RequiredParameter("insertion-root");

    /** The root of the source data. XPath to do so. */
    public static final Parameter SOURCE_ROOT
        = new Parameter("source-root", ".");

    /**
     * The insertion model, from the model declaration. This
     * is null for a nonexistent entry, in which case the model
     * is loaded from the default model, being the first in the
     * document.
     */
    public static final Parameter INSERTION_MODEL
        = new Parameter("insertion-model");

    /**
     * The insertion instance, from the model declaration. This
     * is null for a nonexistent entry, in which case the model
     * is loaded from the default instance, being the first in the
     * model.
     */
    public static final Parameter INSERTION_INSTANCE
        = new Parameter("insertion-instance");

    /**
     * The way the instance element will be updated. Supports
     * update and append.
     */
    public static final Parameter OPERATION
        = new Parameter("operation", Operation.UPDATE.toString());

    /**
     * The base XPath to locate a model, extended by the
     * insertion-model property or by selecting the first model.
     */
    public static final String MODEL_XPATH
        = "default:models/xforms:model";

    /**
     * The base XPath to locate an instance, extended by the
     * insertion-instance property or by selecting the first instance.
     */
    public static final String INSTANCE_XPATH
        = "xforms:instance";

    /** The next pipe. */
    private final Pipe next;

    /** The XPath to the source root data. Usually this is the
     * document element. */
    private final String sourceRootXPath;

    /** The XPath, from the model's instance, to where data is to be inserted. */
    private final String insertionRootXPath;

    /** The XPath to the insertion model. */
    private String modelXPath;

    /** The XPath to the data insertion instance. */
    private String instanceXPath;

    /** The operation. */
    private final Operation operation;

    /** The XML datasource. */
    private final XMLDatasource xmlDatasource;

    /** The pipeline condition. */
    private final PipeCondition condition;

    /**
     * Create an XML data source pipe. Control is delegated to
     * the supplied next pipe.
     * @param configuration The data source pipe configuration.
     * @param pipeCondition The condition under which the pipe will be invoked, possibly prematurely terminating
     * the pipeline.
     * @param next The next pipe, to be called immediately afterwards.
     * @throws ConfigurationException if the next pipe is null, if
     * required parameters are not present in the configuration, or if
     * the configuration is invalid.
     */
    public XMLDatasourcePipe(final ParameterSet configuration, final PipeCondition pipeCondition, final Pipe next)
    throws ConfigurationException {
        // Unlike the other pipes, a null next pipe is reported here as a ConfigurationException
        // rather than a NullPointerException.
        if (next == null) {
            throw new ConfigurationException("Next pipe cannot be null");
        }
        this.next = next;
        this.condition = pipeCondition;

        // This may throw a config exception if required parameters
        // are not found in the properties block.
        this.sourceRootXPath = configuration.getProperty(SOURCE_ROOT);

        // This may throw a config exception if required parameters
        // are not found in the properties block.
        this.insertionRootXPath = configuration.getProperty(INSERTION_ROOT);

        // Without an operation parameter this defaults to "update". An unrecognised name makes
        // construction fail.
        this.operation = Operation.getOperation(
            configuration.getProperty(OPERATION));

        final String xmlDatasourceName = configuration.getProperty(XML_DATASOURCE);

        // Only names with the "context:" prefix are accepted. The prefix is stripped and the rest
        // is passed on, so "context:abc" becomes "abc".
        if (xmlDatasourceName.startsWith("context:")) {
            this.xmlDatasource = new PipelineContextXMLDatasource(xmlDatasourceName.substring("context:".length()));
        } else {
            throw new ConfigurationException("The xml data source name must start with context:");
        }

        final String modelId = configuration.getProperty(XMLDatasourcePipe.INSERTION_MODEL);
        final String instanceId = configuration.getProperty(XMLDatasourcePipe.INSERTION_INSTANCE);

        // The XPaths are built once, here. With insertion-model "m1" the path is
        // "default:models/xforms:model[@id='m1']"; without one it is
        // "default:models/xforms:model[1]".
        this.modelXPath = MODEL_XPATH;
        if (modelId != null) {
            // Insertion model configured by loading the
            // model with this id.
            this.modelXPath += "[@id='" + modelId + "']";
        } else {
            // Insertion model defaults to the first model
            // in the document.
            this.modelXPath += "[1]";
        }

        // Set up the instance XPath
        this.instanceXPath = INSTANCE_XPATH;
        if (instanceId != null) {
            // Loading instance from the instance with the
            // specified id.
        	this.instanceXPath += "[@id='" + instanceId + "']/*";
        } else {
        	this.instanceXPath += "[1]/*";
        }
    }

    @Override
	public Form execute(
        final PipelineContext context,
        final Form source)
    throws
    InterruptedException,
    PipeException {
        // When the condition does not hold, the form passes on untouched and no datasource query
        // is made.
        if (!this.condition.holds(context)) {
            return this.next.execute(context, source);
        }

        // Select the insertion instance in the document.

        final XMLContent formContent;

        // Content that is not XMLContent fails here. The ClassCastException is not kept as the
        // cause.
        try {
            formContent = (XMLContent) source.getContent();
        } catch (ClassCastException cce) {
            throw new PipeException(
                "Form content must be xml.");
        }

        final Element formElement;

        try {
            formElement = formContent.getDocument().getDocumentElement();
        } catch (FormsException e) {
            throw new PipeException(
                "Error executing pipe.",
                e);
        }

        final Node modelNode;

        try {
            // The model is searched for relative to the document element.
            modelNode = DomUtil.selectUniqueNode(
                formElement,
                modelXPath);
        } catch (DomException e) {
            throw new PipeException("Error selecting model node.", e);
        }

        final Node instanceNode;

        try {
            instanceNode = DomUtil.selectUniqueNode(
                modelNode,
                instanceXPath);
        } catch (DomException e) {
            throw new PipeException("Error selecting instance node.", e);
        }

        final Node insertionNode;

        try {
            // The datasource is queried only after the model and instance are found, so a form
            // without them fails before any query. With the default source-root ".", the queried
            // node itself is inserted.
            insertionNode = xmlDatasource.query(context).getNode(
                this.sourceRootXPath).getW3CNode();
        } catch (FormsException e) {
            throw new PipeException(
                "Error executing pipe.",
                e);
        } catch (DatasourceException e) {
            throw new PipeException(
                    "Error executing pipe.",
                    e);
        }

        final Node destinationNode;
        try {
            destinationNode = DomUtil.selectUniqueNode(
                instanceNode,
                this.insertionRootXPath);
        } catch (DomException e) {
            // The note carries the full form content, so the failure shows the document the
            // insertion-root path was evaluated against.
            e.addNote(formContent.toString());
            throw new PipeException("Error selecting destination data root.", e);
        }

        // This changes the form's own document in place. The same Form object is then passed on.
        loadData(insertionNode, destinationNode);

        return this.next.execute(context, source);
    }

    /**
     * Load data from the source into the destination. The loading
     * mode is consistent with the operation of the pipe.
     * Thus, a {@link Operation#UPDATE} replaces the
     * node, and an {@link Operation#APPEND} appends
     * the data underneath the node, as well as merging any
     * attributes.
     * @param source The source data element.
     * @param destination The destination data element.
     * @throws IllegalStateException if the operation is not
     * what was expected.
     */
    private void loadData(
        final Node source,
        final Node destination) {
        if (this.operation == Operation.UPDATE) {
            destination.getParentNode().replaceChild(
                destination.getOwnerDocument().importNode(
                    source,
                    true),
                destination);
            return;
        } else if (this.operation == Operation.APPEND) {
            // Existing children of the destination are kept. Attributes are copied only when both
            // source and destination are elements; otherwise only the children are added.
            DomUtil.importChildren(destination, source);

            if (!(source instanceof Element)) {
                return;
            }
            if (!(destination instanceof Element)) {
                return;
            }
            DomUtil.copyAttributes((Element) destination, (Element) source, null);
        } else {
            // This is not reachable with the two defined operations, since the constructor only
            // accepts names known to Operation.
            throw new IllegalStateException();
        }
    }

	public PipeCondition getCondition() {
        return condition;
    }
}
