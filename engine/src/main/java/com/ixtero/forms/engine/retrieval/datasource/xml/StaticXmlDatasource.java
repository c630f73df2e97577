package com.ixtero.forms.engine.retrieval.datasource.xml;

import com.ixtero.forms.api.FormsException;
import com.ixtero.forms.api.XMLContent;
import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.api.configuration.RequiredParameter;
import com.ixtero.forms.api.retrieval.pipe.PipelineContext;
import com.ixtero.forms.engine.configuration.XMLFileLoader;
import com.ixtero.forms.engine.content.DefaultXMLContentFactory;
import com.ixtero.forms.engine.retrieval.datasource.DatasourceException;
import com.ixtero.forms.engine.retrieval.datasource.XMLDatasource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This {@link XMLDatasource} reads the content of its data directly from the
 * file named in its <code>&lt;resource&gt;</code> parameter and returns it.
 */
public class StaticXmlDatasource implements XMLDatasource {

    /**
     * The type name that identifies this class as the datasource procedure.
     */
    public static final String TYPE_NAME = "static-xml";
    /**
     * The parameter containing the file name.
     */
    public static final RequiredParameter RESOURCE = new RequiredParameter("resource");

    /**
     * Resolved once in the constructor, so a missing file fails configuration. The file is
     * reopened on every query, so changes to its content are seen by later queries.
     */
    private final File sourceFile;
    private final String sourceName;
    private final DefaultXMLContentFactory contentFactory;

    /**
     * Creates a static XML datasource, with specified name. Reads the values
     * that are part of this datasource from the specified parameter set.
     * 
     * @param sourceName
     *            the name of this datasource
     * @param parameters
     *            the parameters that define how the source file should be
     *            loaded
     * @throws ConfigurationException
     *             if there is an error with the parameter values
     */
    public StaticXmlDatasource(String sourceName, ParameterSet parameters) throws ConfigurationException {
        String url = parameters.getProperty(RESOURCE);
        this.sourceName = sourceName;
        // One factory per datasource, reused by every query.
        contentFactory = new DefaultXMLContentFactory();
        try {
            this.sourceFile = XMLFileLoader.getFile(url);
        } catch (FileNotFoundException e) {
            // Reported as a configuration error naming this datasource, so a bad resource path
            // fails when the datasource is built, not on first use.
            throw new ConfigurationException("The source file for the static xml datasource '" + this.sourceName
                    + "' could not be found.", e);
        }
    }

    /**
     * Reads the content of the file defined in the <code>&lt;resource&gt;</code>
     * parameter of the configuration.
     * 
     * @return the xml content of the file resource
     * @throws DatasourceException
     *             if there is a problem reading the file, or its content is not
     *             valid xml.
     * @throws InterruptedException
     *             if the read is interrupted
     */
    @Override
    public XMLContent query(PipelineContext context) throws InterruptedException, DatasourceException {
        XMLContent data;
        try {
            // A new stream is opened on each call, so each query parses the file's current
            // content.
            data = contentFactory.createXMLContent(new FileInputStream(sourceFile));
        } catch (FormsException e) {
            // Parse and read failures all produce the same message, naming both the file's
            // absolute path and this datasource.
            throw new DatasourceException("There was an error reading from '" + sourceFile.getAbsolutePath()
                    + "' in static xml datasource '" + sourceName + "'.");
        } catch (FileNotFoundException e) {
            // The file existed at construction but can have been removed since, so it can still be
            // missing here.
            throw new DatasourceException("There was an error reading from '" + sourceFile.getAbsolutePath()
                    + "' in static xml datasource '" + sourceName + "'.");
        } catch (IOException e) {
            throw new DatasourceException("There was an error reading from '" + sourceFile.getAbsolutePath()
                    + "' in static xml datasource '" + sourceName + "'.");
        }
        return data;
    }
}
