package com.ixtero.forms.engine.transformer;

import com.ixtero.forms.api.Content;
import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.transformer.TransformException;
import com.ixtero.forms.api.transformer.Transformer;
import com.ixtero.forms.engine.configuration.ConfigurationBag;
import com.ixtero.forms.engine.transformer.transformers.TransformerFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The general purpose transformation engine.  It maintains a cache of all the transforms it has
 * created and provides a general purpose engine to transform Content instances to produce new 
 * Content instances.
 */
public class QFormsTransformationEngine implements TransformationEngine
{
    private static final Logger logger = LogManager.getLogger(QFormsTransformationEngine.class);
    private final ConfigurationBag configurations;
    private final Map transformations;
    
    /**
     * Constructor for this engine.  The transformation engine will automatically create
     * all Transformations specified in the list of Transformation configurations in The 
     * configuration bag.  However if creating these Transformations fails then a warning 
     * message is logged and the Transformation is not made available. 
     * 
     * @param configuration The configuration for this engine.
     */
    public QFormsTransformationEngine(TransformationEngineConfiguration configuration)
    {
        transformations = Collections.synchronizedMap(new HashMap());
        this.configurations = configuration.getTransformationConfigurations();
        
        Iterator iterator = configuration.getTransformationConfigurations().getAll().iterator();
        
        while (iterator.hasNext())
        {
            TransformationConfiguration nextConfiguration = (TransformationConfiguration) iterator.next();
            logger.debug("Loading transformation '" + nextConfiguration.getId() + "'.");
            
            try
            {
                // A failing configuration is only logged. Its id stays absent from the map, so
                // getTransformation tries to load it again on first use.
                loadTransformation(nextConfiguration);
            }
            catch(ConfigurationException e)
            {
                logger.warn("There was an error loading transformation configuration '" + nextConfiguration.getId() + "'.  The transformation will be unavailable until the error is corrected.", e);
            }
        }
    }

    /**
     * @see com.ixtero.forms.engine.transformer.TransformationEngine#hasTransformation(java.lang.String)
     */
    @Override
    public boolean hasTransformation(String transformationId)
    {
        // True only for ids loaded successfully so far. An id that failed at startup but could
        // load on demand reports false.
        return transformations.containsKey(transformationId);
    }
    
    private Transformation loadTransformation(TransformationConfiguration configuration) throws ConfigurationException
    {
        Transformation transformation = createTransformation(configuration);
        
        // Overwrites the cached entry for the same id, which is how a changed configuration
        // replaces the old chain.
        transformations.put(configuration.getId(), transformation);
        
        return transformation;
    }

    /**
     * @see com.ixtero.forms.engine.transformer.TransformationEngine#createTransformation(com.ixtero.forms.engine.transformer.TransformationConfiguration)
     */
    @Override
    public Transformation createTransformation(TransformationConfiguration configuration) throws ConfigurationException
    {
        return buildTransformation(configuration.getTransforms().iterator());
    }
    
    /**
     * Recursing before creating the transformer builds the chain back to front, so the last
     * transformer is created first. Execution still follows list order: [A, B] becomes A then B.
     * With no entries left this returns null, so an empty list gives a null chain.
     */
    private Transformation buildTransformation(Iterator iterator) throws ConfigurationException
    {
        if (iterator.hasNext())
        {
            TransformerConfiguration transform = (TransformerConfiguration)iterator.next();
            Transformation next = buildTransformation(iterator);
            
            return new Transformation(buildTransformer(transform), next);
        }
        else
        {
            return null;
        }
    }
    
    private Transformer buildTransformer(TransformerConfiguration configuration) throws ConfigurationException
    {
        return TransformerFactory.createTransformer(configuration.getType(), configuration.getClassName(), configuration.getConfiguration());
    }

    private Transformation getTransformation(String transformationId) throws TransformException
    {
        try
        {
            // Loads on first use and again whenever the bag reports the configuration as changed.
            // Otherwise the cached chain is reused.
            if (!transformations.containsKey(transformationId) || configurations.hasChanged(transformationId))
            {
                try
                {
                    // Load transformation
                    return loadTransformation((TransformationConfiguration) configurations.getConfiguration(transformationId));
                    
                }
                catch(ConfigurationException e)
                {
                    throw new TransformException("There was an error loading transformation '" + transformationId + "'.  The transformation will be unavailable until the error is corrected.", e);
                }
            }
            
            return (Transformation) transformations.get(transformationId);
        }
        catch(ConfigurationException e)
        {
            // Only hasChanged can throw here. Loading errors are wrapped by the inner catch, which
            // names the id.
            throw new TransformException("There was an error loading the transformation.", e);
        }
    }
    
    /**
     * @see com.ixtero.forms.engine.transformer.TransformationEngine#transform(java.lang.String, com.ixtero.forms.api.Content, java.util.Map)
     */
    @Override
    public Content transform(String transformationId, Content content, Map params) throws TransformException
    {
        Transformation transformation = getTransformation(transformationId);
        // A transformation with no transformers is a null chain, which leaves the content as it is.
        return transformation == null ? content : transformation.transform(content, params);
    }
}
