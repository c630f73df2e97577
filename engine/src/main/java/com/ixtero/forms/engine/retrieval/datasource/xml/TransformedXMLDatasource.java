package com.ixtero.forms.engine.retrieval.datasource.xml;

import com.ixtero.forms.api.XMLContent;
import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.api.configuration.RequiredParameter;
import com.ixtero.forms.api.retrieval.pipe.PipelineContext;
import com.ixtero.forms.api.transformer.TransformException;
import com.ixtero.forms.engine.retrieval.datasource.DatasourceException;
import com.ixtero.forms.engine.retrieval.datasource.DatasourceFactory;
import com.ixtero.forms.engine.retrieval.datasource.XMLDatasource;
import com.ixtero.forms.engine.transformer.TransformationEngine;

/**
 * This {@link XMLDatasource} uses a transformation to process the content of an
 * existing XML datasource and return it.
 */
public class TransformedXMLDatasource implements XMLDatasource {

    /**
     * The type name that identifies this class as the datasource procedure.
     */
    public static final String TYPE_NAME = "transformed-xml";
    /**
     * Names of the configuration entries holding the source datasource name and the transformation
     * name.
     */
    private static final RequiredParameter datasourceParameter = new RequiredParameter("datasource");
    private static final RequiredParameter transformationParameter = new RequiredParameter("transformation");

    /**
     * Only names are kept. The source datasource is looked up through the factory on every query,
     * not held from construction.
     */
    private final String transformationName;
    private final String datasourceName;
    private final String sourceName;
    private final TransformationEngine transformationEngine;
    private final DatasourceFactory datasourceFactory;

    /**
     * Creates a transformed XML datasource, with specified name. Reads the
     * values that are part of this datasource from the specified parameter set.
     * 
     * @param sourceName
     *            the name of this datasource
     * @param config
     *            the parameters naming the source datasource and the
     *            transformation
     * @param datasourceFactory
     *            the factory used to look up the source datasource
     * @param transformationEngine
     *            the engine that runs the transformation
     * @throws ConfigurationException
     *             if there is an error with the parameter values
     */
    public TransformedXMLDatasource(String sourceName, ParameterSet config, DatasourceFactory datasourceFactory,
            TransformationEngine transformationEngine) throws ConfigurationException {
        this.sourceName = sourceName;
        // Only the names are read here. Whether the named datasource and transformation can be
        // used is not known until query runs.
        datasourceName = config.getProperty(datasourceParameter);
        transformationName = config.getProperty(transformationParameter);
        this.transformationEngine = transformationEngine;
        this.datasourceFactory = datasourceFactory;
    }

    /**
     * Queries the datasource referenced in the
     * <code>&lt;datasource&gt;</code> parameter, and runs the result through
     * the transformer referenced in the <code>&lt;transformation&gt;</code>
     * parameter of this datasource.
     * 
     * @param context
     *            the pipeline context
     * @return the result of the transformation
     * @throws InterruptedException
     *             if the transformation is interrupted
     * @throws DatasourceException
     *             if there is an error in the transformation
     */
    @Override
    public XMLContent query(PipelineContext context) throws InterruptedException, DatasourceException {
        XMLContent transformedXML;
        try {
            // The source datasource is fetched and queried first, then its content is transformed
            // with the pipeline context's map. InterruptedException and DatasourceException from
            // the source query are not caught here, so they reach the caller unwrapped.
            transformedXML = (XMLContent) transformationEngine.transform(transformationName, datasourceFactory
                    .getXMLDatasource(datasourceName).query(context), context.getContext());
        } catch (ClassCastException e) {
            // The engine's result is not typed as XML. A result of any other type fails the cast
            // and becomes a datasource error naming the transformation.
            throw new DatasourceException("Content returned from transformation '" + transformationName
                    + "' was not XML in transformed XML datasource '" + sourceName + "'.", e);
        } catch (TransformException e) {
            throw new DatasourceException("Error running transformation '" + transformationName
                    + "' in transformed XML datasource '" + sourceName + "'.", e);
        } catch (ConfigurationException e) {
            // A failure to look up the source datasource surfaces here, at query time, rather than
            // when this datasource was built.
            throw new DatasourceException("There was a problem loading XML datasource '" + datasourceName
                    + "' in transformed XML datasource '" + sourceName + "'.", e);
        }
        return transformedXML;
    }
}
