package com.ixtero.forms.engine.transformer;

import com.ixtero.forms.api.Content;
import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.transformer.TransformException;

import java.util.Map;

/**
 * Runs named transformations over content.
 */
public interface TransformationEngine
{
    /**
     * @return true when a transformation with the id is available.
     */
    public boolean hasTransformation(String transformationId);

    /**
     * Builds the chain of transformers a configuration describes, without registering it.
     */
    public Transformation createTransformation(TransformationConfiguration configuration) throws ConfigurationException;

    /**
     * Runs the named transformation over the content; the params reach every transformer.
     */
    public Content transform(String transformationId, Content content, Map params) throws TransformException;
}
