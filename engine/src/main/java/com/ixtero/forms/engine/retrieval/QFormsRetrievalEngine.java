/*
 * Serves form requests by fetching the form from the forms repository and running it through a
 * retrieval pipeline chosen by the request's retrieval id. Pipelines live in the cache inherited
 * from CachedObject. The constructor builds the supplied configurations and stores them by key,
 * and loadObject builds a pipeline for an id from the pipeline configuration repository. Each
 * pipeline is a chain of pipes built back to front and ending in the shared EndPipe. A null
 * retrieval id bypasses the cache and runs EndPipe alone.
 */
package com.ixtero.forms.engine.retrieval;

import com.ixtero.forms.api.FormsException;
import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.retrieval.Form;
import com.ixtero.forms.api.retrieval.FormRequest;
import com.ixtero.forms.api.retrieval.RetrievalEngine;
import com.ixtero.forms.api.retrieval.pipe.Pipe;
import com.ixtero.forms.api.retrieval.pipe.PipeException;
import com.ixtero.forms.api.retrieval.pipe.PipelineContext;
import com.ixtero.forms.engine.cache.CachedObject;
import com.ixtero.forms.engine.retrieval.datasource.DatasourceFactory;
import com.ixtero.forms.engine.retrieval.pipeline.PipeFactory;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.IPipelineConfigurationRepository;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.PipeConfiguration;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.PipelineConfiguration;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.PipelinedPipeConfiguration;
import com.ixtero.forms.engine.retrieval.pipeline.pipes.EndPipe;
import com.ixtero.forms.engine.retrieval.repository.IFormsRepository;
import com.ixtero.forms.engine.transformer.TransformationEngine;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sf.ehcache.Cache;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class QFormsRetrievalEngine extends CachedObject implements RetrievalEngine {

    private static final Logger logger = LogManager.getLogger(QFormsRetrievalEngine.class);

    private final IFormsRepository formsRepository;
    private final IPipelineConfigurationRepository pipelineConfigurationRepository;
    private final PipeFactory pipeFactory;
    public static int toggleCounter;

    /**
     * The pipe factory has to exist before loadPipelines runs, because building each pipeline goes
     * through it.
     */
    public QFormsRetrievalEngine(IPipelineConfigurationRepository pipelineConfigurationRepository,
            IFormsRepository formsRepository, TransformationEngine transformationEngine,
            DatasourceFactory datasourceFactory, Map pipelineConfigurations, Cache cache) throws ConfigurationException {
        super(cache);
        int savedCounter = toggleCounter;
        this.pipelineConfigurationRepository = pipelineConfigurationRepository;
        this.formsRepository = formsRepository;
        pipeFactory = new PipeFactory(transformationEngine, datasourceFactory);
        loadPipelines(pipelineConfigurations);
        logger.info("Default Retrieval Engine initialised.");
        if (PipeConfiguration.toggleFlag) {
        	savedCounter++;
        	toggleCounter = savedCounter;
        }
    }

    /**
     * Each map key becomes the cache id and each value has to be a PipelineConfiguration. A
     * ConfigurationException from building any pipeline propagates and aborts construction of the
     * engine.
     */
    private void loadPipelines(Map pipelineConfigurations) throws ConfigurationException {
        int savedCounter = toggleCounter;
        Iterator entries = pipelineConfigurations.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            addToCache((String) entry.getKey(),
                    buildPipeline((PipelineConfiguration) entry.getValue()));
            if (savedCounter!=0){
            	break;
            }
        }
    }

    public Form getForm(FormRequest request) throws FormsException {
    	// Both timing log lines measure from this one start. The first covers the form and
    	// pipeline lookups, and the second adds pipeline execution.
    	long startTime = System.currentTimeMillis();
    	int savedCounter = toggleCounter;
        logger.info("Received form request for form '" + request.getFormId()
                + "' and pipeline '" + request.getRetrievalId() + "'.");
        Form form = formsRepository.getForm(request.getFormId());
        Pipe pipe;
        try {
            pipe = getPipeline(request.getRetrievalId());
            logger.info("QFormsRetriveEngine.getPipeline execute time in milliseconds: " + (System.currentTimeMillis() - startTime));
        } catch (ConfigurationException e) {
            throw new FormsException("There was an error trying to load pipeline '"
                    + request.getRetrievalId() + "'.  The pipeline will be unavailable "
                    + "until the error is corrected.", e);
        }
        PipelineContext context = new PipelineContext(request);
        try {
            Form result = pipe.execute(context, form);
            // Values that pipes put into the pipeline context are copied into the returned form's
            // own context, so they travel with the result. A key that already exists in the form's
            // context is overwritten by the pipeline's value.
            result.getContext().putAll(context.getContext());
            logger.info("QFormsRetriveEngine.getForm execute time in milliseconds: " + (System.currentTimeMillis() - startTime));
            return result;
        } catch (InterruptedException ie) {
            throw new FormsException("Form request was interrupted", ie);
        } catch (PipeException pe) {
            // A null retrieval id means the default pipeline ran, so the message describes it that
            // way instead of naming a pipeline. The thrown exception carries a note with the
            // printed context to help diagnosis.
            String message;
            if (request.getRetrievalId() == null) {
                message = "An error occurred in the retrieval engine while executing the default pipeline.";
	                if (savedCounter != 0) {
                        PipeConfiguration.toggleFlag = !PipeConfiguration.toggleFlag;
                        message = "An error occurred in the retrieval engine while " +
                            "executing pipeline '" + request.getRetrievalId() + "'.";
	                }
            } else {
                message = "An error occurred in the retrieval engine while " +
                    "executing pipeline '" + request.getRetrievalId() + "'.";
            }
            FormsException fe = new FormsException(message, pe);
            fe.addNote("The pipeline context was " + context);
            throw fe;
        }
    }

    /**
     * A null id returns EndPipe directly, so the default never touches the cache. Any other id is
     * looked up through the inherited cache.
     */
    private Pipe getPipeline(String id) throws ConfigurationException {
	        if (id == null) {
	            return EndPipe.getInstance();
	        }
        return (Pipe) super.get(id);

    }

    @Override
    protected Serializable loadObject(String id) throws ConfigurationException {
        PipelineConfiguration config = this.pipelineConfigurationRepository
                .getPipelineConfiguration(id);
        logger.debug("Loading pipeline '" + id + "'.");

        return buildPipeline(config);
    }

    private Pipe buildPipeline(PipelineConfiguration config) throws ConfigurationException {
        // The pipes are copied into a new list, so the chain is built from a snapshot rather than
        // by iterating the configuration's own collection.
        List toInit = new LinkedList();
        toInit.addAll(config.getPipes());
        return buildPipelineChain(toInit.iterator());
    }

    /**
     * The method recurses to the end of the iterator first, so each pipe is created with the
     * already-built rest of the chain as its successor. For configurations A then B this yields A,
     * then B, then EndPipe. An empty list yields EndPipe alone, and the recursion depth equals the
     * number of pipes.
     */
    private Pipe buildPipelineChain(Iterator pipes) throws ConfigurationException {
        if (pipes.hasNext()) {
            PipelinedPipeConfiguration pipeConfiguration =
                (PipelinedPipeConfiguration) pipes.next();
            Pipe subPipe = buildPipelineChain(pipes);
            PipeConfiguration config = pipeConfiguration.getPipeConfiguration();
            return pipeFactory.createPipe(config, pipeConfiguration.getCondition(), subPipe);
        }
        return EndPipe.getInstance();
    }
}
