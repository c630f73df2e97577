package com.ixtero.forms.engine.retrieval.datasource.xml;

import com.ixtero.forms.api.XMLContent;
import com.ixtero.forms.api.configuration.Parameter;
import com.ixtero.forms.api.retrieval.pipe.PipelineContext;
import com.ixtero.forms.engine.retrieval.datasource.DatasourceException;
import com.ixtero.forms.engine.retrieval.datasource.XMLDatasource;

/**
 * This {@link XMLDatasource} looks up a named piece of XML data in the
 * {@link PipelineContext} and returns it.
 */
public class PipelineContextXMLDatasource implements XMLDatasource {

    /**
     * The prefix used on the names of datasources of this type.
     */
    public static final String DATASOURCE_NAME_PREFIX = "context:";
    /**
     * The <code>type</code> name of this datasource.
     */
    public static final String TYPE_NAME = "context-xml";
    /**
     * The <code>id</code> of the context data that will be returned by this
     * datasource.
     */
    public static final Parameter CONTEXT_ID = new Parameter("context-id");
    /**
     * Declared with the default value "false".
     */
    public static final Parameter REQUIRED = new Parameter("required", "false");

    /**
     * Fixed at construction; every query looks up this same name in whichever context it is
     * passed.
     */
    private final String contextName;

    /**
     * Creates a datasource that reads the XML data stored in the pipeline
     * context under the specified name.
     * 
     * @param contextName
     *            the name of the XML data in the context
     */
    public PipelineContextXMLDatasource(String contextName) {
        this.contextName = contextName;
    }

    /**
     * If data exists in the {@link PipelineContext} under the
     * {@link #contextName name} of this datasource then return it.
     * 
     * @return the xml in the context
     * @throws DatasourceException
     *             if nothing exists in the context for the specified name
     * @throws InterruptedException
     *             if the query is interrupted
     */
    @Override
    public XMLContent query(PipelineContext context) throws InterruptedException, DatasourceException {
        // A missing entry is raised as a DatasourceException instead of being returned, so this
        // method never returns null.
        XMLContent xmlData = context.getXMLData(contextName);
        if (xmlData == null) {
            throw new DatasourceException("No xml data named '" + contextName + "' found in context.");
        }
        return xmlData;
    }
}
