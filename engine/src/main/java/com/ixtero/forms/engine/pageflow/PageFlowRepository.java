package com.ixtero.forms.engine.pageflow;

import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.api.configuration.RequiredParameter;
import com.ixtero.forms.engine.configuration.ConfigurationLoaderUtils;
import com.ixtero.forms.engine.configuration.ConfigurationRepository;
import com.ixtero.forms.engine.configuration.XMLFileLoader;

import net.sf.ehcache.Cache;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * PageFlowRepository is a concrete extension of ConfigurationRepository
 * <p>
 * It implements the IPageFlowRepository and initialises the repository with
 * the requested configuration file as defined in the parameter set.
 */
public class PageFlowRepository extends ConfigurationRepository implements IPageFlowRepository {
        
    /**
     * These are the names under which the engine file, its namespace and its schema are looked up
     * in the parameter set.
     */
    public static final RequiredParameter ENGINE_FILE = new RequiredParameter("pageFlowEngineFile");
    public static final RequiredParameter ENGINE_NAMESPACE = new RequiredParameter("pageFlowEngineNS");
    public static final RequiredParameter ENGINE_SCHEMA = new RequiredParameter("pageFlowEngineSchema");
    
    private String engineFile;
    private String engineNamespace;
    private String engineSchema;
    
    private ResponseHandler defaultResponseHandler;
    
    
    /**
     * PageFlowRepository adds the relevant configuration information -
     * engineFile, engineNamespace and engineSchema to the inherited class and
     * has dependency on a cache specified at creation.
     * 
     * @param parameters Contains the relevant configuration attributes
     * @param pageFlowCache describes the cache structure
     * @throws ConfigurationException if the pageflow configuration is invalid
     *            or errors
     */
    public PageFlowRepository(ParameterSet parameters, Cache pageFlowCache) throws ConfigurationException {
        // The superclass constructor runs first. loadDefaultResponseHandler must stay after the
        // three assignments below, because it reads all of them.
        super(parameters, new PageFlowLoader(), pageFlowCache);
        
        //set variables to the associated parameter
        this.engineFile = parameters.getProperty(ENGINE_FILE);
        this.engineNamespace = parameters.getProperty(ENGINE_NAMESPACE);
        this.engineSchema = parameters.getProperty(ENGINE_SCHEMA);
        
        //load the default response handler
        this.defaultResponseHandler = this.loadDefaultResponseHandler();
    }
    
    /* (non-Javadoc)
     * @see com.ixtero.forms.engine.pageflow.IPageFlowRepository#getPageFlow(java.lang.String)
     */
    @Override
    public PageFlow getPageFlow(String id) throws ConfigurationException {
        return (PageFlow)super.getConfiguration(id);
    }

    /**
     * Reads and validates the engine file again on every call. Throws ConfigurationException when
     * the file cannot be loaded or the handler is not recognised.
     */
    public ResponseHandler loadDefaultResponseHandler() throws ConfigurationException {
        Document document = XMLFileLoader.load(this.engineFile, this.engineNamespace, this.engineSchema);
        Element engine = document.getRootElement();
        // The element is located using the engine namespace. Its contents are parsed with this
        // repository's own namespace, so the handler's children must use that one.
        Element handler = ConfigurationLoaderUtils.getChild(engine,"default-response-handler", XMLFileLoader.getNamespace(this.engineNamespace));

        PageFlowLoader loader = new PageFlowLoader();

        return loader.loadResponseHandler(handler, Namespace.getNamespace(this.getNamespace()));
    }

    @Override
    public ResponseHandler getDefaultResponseHandler() {
        return this.defaultResponseHandler;
    }
    
    /**
     * Only later calls to getDefaultResponseHandler see the new handler. QFormsPageFlowEngine
     * copies the value once, at construction.
     */
    public void setDefaultResponseHandler(ResponseHandler handler) {
        this.defaultResponseHandler = handler;
    }

    /**
     * This wraps the inherited cache method so callers can preload page flows by id.
     */
    public void addToCache(String id, PageFlow object) {
        super.addToCache(id, object);
    }
}
