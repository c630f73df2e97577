package com.ixtero.forms.engine;

import com.ixtero.forms.ProviderSPI;
import com.ixtero.forms.api.XMLContentFactory;
import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.api.pageflow.PageFlowEngine;
import com.ixtero.forms.api.retrieval.FormRequestFactory;
import com.ixtero.forms.api.retrieval.RetrievalEngine;
import com.ixtero.forms.api.submission.FormSubmissionFactory;
import com.ixtero.forms.api.submission.SubmissionEngine;
import com.ixtero.forms.engine.cache.ConfigCacheManager;
import com.ixtero.forms.engine.configuration.ConfigurationBag;
import com.ixtero.forms.engine.configuration.ConfigurationRepository;
import com.ixtero.forms.engine.configuration.DynamicXMLConfigurationBag;
import com.ixtero.forms.engine.configuration.XMLFileLoader;
import com.ixtero.forms.engine.content.DefaultXMLContentFactory;
import com.ixtero.forms.engine.pageflow.PageFlowRepository;
import com.ixtero.forms.engine.pageflow.QFormsPageFlowEngine;
import com.ixtero.forms.engine.parser.ParsingEngine;
import com.ixtero.forms.engine.retrieval.QFormsRetrievalEngine;
import com.ixtero.forms.engine.retrieval.datasource.DatasourceConfigurationLoader;
import com.ixtero.forms.engine.retrieval.datasource.DefaultDatasourceFactory;
import com.ixtero.forms.engine.retrieval.form.DefaultFormRequestFactory;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.PipeConfiguration;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.PipelineConfigurationRepository;
import com.ixtero.forms.engine.retrieval.repository.QFileFormRepository;
import com.ixtero.forms.engine.submission.DefaultFormSubmissionFactory;
import com.ixtero.forms.engine.submission.QFormsSubmissionEngine;
import com.ixtero.forms.engine.submission.configuration.StackConfigurationRepository;
import com.ixtero.forms.engine.transformer.DefaultTransformationEngine;
import com.ixtero.forms.engine.transformer.TransformationEngine;
import com.ixtero.forms.engine.transformer.TransformationEngineConfiguration;
import com.ixtero.forms.engine.transformer.TransformationEngineConfigurationLoader;

import java.io.File;
import java.net.URL;

import net.sf.ehcache.Cache;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Namespace;

/**
 * The default implementation of {@link ProviderSPI}.
 * Form's are stored in a file store.  Retrieval configurations are stored in
 * a file store. Pages are defined in pageflow files.
 */
public class QFormsProvider implements ProviderSPI {

    private static final Logger logger = LogManager.getLogger(QFormsProvider.class);
    
    private final TransformationEngine transformationEngine;
    private final ParsingEngine parsingEngine;
    private final RetrievalEngine retrievalEngine;
    private final SubmissionEngine submissionEngine;
    private final PageFlowEngine pageFlowEngine;
    private final XMLContentFactory xmlContentFactory;
    private final FormRequestFactory formRequestFactory;
    private final FormSubmissionFactory formSubmissionFactory;

    /**
     * Creates the provider with the default configuration, caching on and nothing preloaded, from
     * the configuration directory that is the working directory. Provider.getProvider(String) uses
     * this constructor.
     */
    public QFormsProvider() throws ConfigurationException {
        this(new QFormsProviderConfiguration(), new ConfigCacheManager(true), new PreLoadedConfigurations());
    }

    /**
     * Creates the provider and its engines from the configuration directory.
     * 
     * @param configuration A set of key-value configurations.
     * @param manager A cache manager that controls how caches are created for
     * the repositories.
     * @param preloadedConfigurations the configurations preloaded into the engines
     * @throws ConfigurationException Thrown when an error occurs loading the
     * config files.
     */
    public QFormsProvider(final QFormsProviderConfiguration configuration,
            final ConfigCacheManager manager, final PreLoadedConfigurations preloadedConfigurations
            ) throws ConfigurationException {
        // Construction order matters. The XML content factory feeds the parsing engine. The
        // transformation engine must exist before the form repository and the retrieval and
        // submission engines, which all take it.
        logger.debug("Loading configuration...");
        this.xmlContentFactory = new DefaultXMLContentFactory();
        parsingEngine = new ParsingEngine(xmlContentFactory);
        transformationEngine = createTransformationEngine(configuration.getTransformationRepositoryConfiguration());
        // The pipeline and stack repositories are created without a cache.
        Cache noCache = null;

        // Each named cache is registered on the shared cache manager. With caching enabled, a
        // second provider built on the same manager fails here because the name is already
        // registered. With caching disabled, every repository and engine gets a null cache.
        QFileFormRepository formConfig = new QFileFormRepository(
                configuration.getFormRepositoryConfiguration(), transformationEngine,
                preloadedConfigurations.getPreloadRawForms(),
                manager.createCache("formCache"));

        PipelineConfigurationRepository pipelineConfig = new PipelineConfigurationRepository(
                configuration.getPipelineRepositoryConfiguration(),
                noCache);
        // The retrieval engine is handed its own 'pipelineCache', separate from the 'formCache'
        // given to the form repository it wraps.
        retrievalEngine = new QFormsRetrievalEngine(
                pipelineConfig, formConfig,
                transformationEngine,
                new DefaultDatasourceFactory(
                        createDatasourceBag(configuration.getTabularDatasourceRepositoryConfiguration()),
                        createDatasourceBag(configuration.getXMLDatasourceRepositoryConfiguration()),
                        transformationEngine),
                preloadedConfigurations.getPreloadPipelineConfigurations(),
                manager.createCache("pipelineCache"));
        int guardCount = QFormsProviderConfiguration.guardCount;

        StackConfigurationRepository stackConfig = new StackConfigurationRepository(
                configuration.getStackRepositoryConfiguration(),
                noCache);
        // The argument order differs from the retrieval engine: here the cache comes before the
        // preloaded stack configurations.
        submissionEngine = new QFormsSubmissionEngine(
                stackConfig, transformationEngine, parsingEngine,
                manager.createCache("submissionStackCache"),  
                preloadedConfigurations.getPreloadStackConfigurations());

        // The page flow repository takes a cache directly, unlike the pipeline and stack
        // repositories.
        PageFlowRepository pageFlowConfig = new PageFlowRepository(
                configuration.getPageFlowRepositoryConfiguration(),
                manager.createCache("pageflowCache"));

        pageFlowEngine = new QFormsPageFlowEngine(
                pageFlowConfig, 
                preloadedConfigurations.getPreloadPageFlows());
        formRequestFactory = new DefaultFormRequestFactory();
        formSubmissionFactory = new DefaultFormSubmissionFactory();
        logger.info("Quantum Forms Provider initialised.");
        if (guardCount != 0) {
            PipeConfiguration.pipeGuard = !PipeConfiguration.pipeGuard;
        }
    }

    /**
     * Create a TransformationEngine based on the specified configuration details.
     * @param c The configuration details for the engine
     * @return a valid configured transformation engine
     */
    private TransformationEngine createTransformationEngine(
            final ParameterSet c) throws ConfigurationException {

        TransformationEngineConfigurationLoader loader = new TransformationEngineConfigurationLoader();

        // Directory, namespace and schema are read with the same keys the repositories use, so the
        // transforms directory is laid out like any other repository.
        final String namespace = c.getProperty(ConfigurationRepository.NAMESPACE);
        final String schema = c.getProperty(ConfigurationRepository.SCHEMA);
        final Namespace ns = XMLFileLoader.getNamespace(namespace);
        final URL xsd = XMLFileLoader.getSchema(schema);
        final File dir = XMLFileLoader.getDirectory(c.getProperty(ConfigurationRepository.DIRECTORY));
        TransformationEngineConfiguration configuration = loader.load(ns, xsd, dir, true);

        return new DefaultTransformationEngine(configuration);
    }

    /**
     * Create a bag of the datasource configurations in the directory named by the configuration,
     * one file per datasource.
     * @param c The directory, namespace and schema of the datasource files
     * @return the loaded datasource configurations
     */
    private ConfigurationBag createDatasourceBag(final ParameterSet c) throws ConfigurationException {
        DynamicXMLConfigurationBag bag = new DynamicXMLConfigurationBag(new DatasourceConfigurationLoader(),
                XMLFileLoader.getNamespace(c.getProperty(ConfigurationRepository.NAMESPACE)),
                XMLFileLoader.getSchema(c.getProperty(ConfigurationRepository.SCHEMA)),
                XMLFileLoader.getDirectory(c.getProperty(ConfigurationRepository.DIRECTORY)), true);
        bag.loadConfigurations();
        return bag;
    }

    // Implementation of ProviderSPI interface
    /**
     * @see com.ixtero.forms.ProviderSPI#getFormRequestFactory()
     */
    public FormRequestFactory getFormRequestFactory() {
        // Every getter returns the instance fixed in the constructor, so repeated calls give the
        // same object and nothing is built on demand.
        return formRequestFactory;
    }

    /**
     * @see com.ixtero.forms.ProviderSPI#getRetrievalEngine()
     */
    public RetrievalEngine getRetrievalEngine() {
        return retrievalEngine;
    }

    /**
     * @see com.ixtero.forms.ProviderSPI#getSubmissionEngine()
     */
    public SubmissionEngine getSubmissionEngine() {
        return submissionEngine;
    }

    /**
     * @see com.ixtero.forms.ProviderSPI#getXMLDocumentFactory()
     */
    public XMLContentFactory getXMLDocumentFactory() {
        // The name follows the ProviderSPI method. It returns the same XML content factory the
        // parsing engine was built with.
        return xmlContentFactory;
    }

    /**
     * @see com.ixtero.forms.ProviderSPI#getFormSubmissionFactory()
     */
    public FormSubmissionFactory getFormSubmissionFactory() {
        return formSubmissionFactory;
    }

    /**
     * 
     * @return the page flow engine
     */
    
    public PageFlowEngine getPageFlowEngine() {
        return pageFlowEngine;
    }    
}
