/*
 * Builds chains of transformers and caches them by id, then runs content through a chain on
 * request. The constructor loads every configuration in the bag into a synchronized map keyed by
 * configuration id, and logs and skips any that fail. getTransformation reloads an id later when
 * it is missing or when the bag reports it changed. Chains added at run time go into a second map
 * under generated anon_ ids, and lookups check that map first.
 */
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

public class DefaultTransformationEngine implements TransformationEngine
{
    private static final Logger logger = LogManager.getLogger(DefaultTransformationEngine.class);
    /**
     * Next suffix for generated ids; it is read and incremented only inside nextAnonymousId, which
     * runs only while the anonymousTransformations lock is held.
     */
    private int anonymousCounter = 1;
    private final ConfigurationBag configurations;
    private final Map transformations;
    /**
     * Chains added through addTransformation, keyed by generated id; they are never reloaded from
     * the configuration bag.
     */
    private final Map anonymousTransformations = Collections.synchronizedMap(new HashMap());
    
    public DefaultTransformationEngine(TransformationEngineConfiguration configuration)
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
                loadTransformation(nextConfiguration);
            }
            catch(ConfigurationException e)
            {
                // A failed load leaves the id out of the map, so getTransformation retries it on
                // first use and throws if it still fails.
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
        // Reflects only chains already loaded, so a configured id whose startup load failed
        // reports false until getTransformation loads it.
        return transformations.containsKey(transformationId) || anonymousTransformations.containsKey(transformationId);
    }
    
    /**
     * Adds an anonymous transformation to the transformation engine.
     * 
     * @param configuration The configuration for the transformation.
     * @return The id of the anonymous transformation.
     * @throws ConfigurationException If there was an error configuring the transformation.
     */
    public String addTransformation(TransformationConfiguration configuration) throws ConfigurationException
    {
        logger.debug("Adding new anonymous transformation.");
        // The chain is built before the lock is taken, and the configuration's own id is ignored
        // here.
        Transformation newTransformation = buildTransformation(configuration.getTransforms().iterator());
        
        synchronized(anonymousTransformations)
        {
            // Generating and storing the id under one lock keeps two concurrent additions from
            // receiving the same id.
            String transformationId = nextAnonymousId();
            logger.debug("Added anonymous transformation with id '" + transformationId + "'.");
            anonymousTransformations.put(transformationId, newTransformation);
            
            return transformationId;
        }
    }
    
    private String nextAnonymousId()
    {
        String id;
        
        do
        {
            // Skips any id already used by a configured transformation: if 'anon_1' is configured,
            // a counter at 1 yields 'anon_2' and leaves the counter at 3.
            id = "anon_" + anonymousCounter++;
        }
        while (transformations.containsKey(id));
        
        return id;
    }
    
    private Transformation loadTransformation(TransformationConfiguration configuration) throws ConfigurationException
    {
        Transformation transformation = createTransformation(configuration);
        
        // Replaces any earlier chain for this id, which is how a changed configuration takes
        // effect.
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
    private Transformation buildTransformation(Iterator iterator) throws ConfigurationException
    {
        if (iterator.hasNext())
        {
            TransformerConfiguration transform = (TransformerConfiguration)iterator.next();
            // The rest of the list is built first so each node can be constructed with its
            // successor: transforms [A, B] become Transformation(A, Transformation(B, null)),
            // applied A then B. Recursion depth equals the list length.
            Transformation next = buildTransformation(iterator);
            
            return new Transformation(buildTransformer(transform), next);
        }
        else
        {
            // End of the list, so a configuration with no transformers yields null.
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
            // Anonymous chains take precedence over configured ones with the same id.
            if (anonymousTransformations.get(transformationId) != null)
            {
                return (Transformation) anonymousTransformations.get(transformationId);
            }
            
            // Reload when the id was never loaded, including after a failed startup load, or when
            // the bag reports its configuration changed.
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
            // Reached only when hasChanged fails, since load failures are already wrapped above
            // with the id.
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
