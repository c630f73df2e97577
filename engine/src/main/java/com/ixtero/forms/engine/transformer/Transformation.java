package com.ixtero.forms.engine.transformer;

import com.ixtero.forms.api.Content;
import com.ixtero.forms.api.transformer.TransformException;
import com.ixtero.forms.api.transformer.Transformer;

import java.util.Map;

/**
 * A transformation is simply a series of transformers that can be applied 
 * one after another.  Applying a transformation involves simply applying
 * all the transformers as a pipeline to produce the final output.
 */
public class Transformation
{
    private final Transformer transformer;
    private final Transformation next;
    
    /**
     * Constructor for Transformation.
     * 
     * @param transformer The transformer that will do the transformation.
     * @param next The next transformation in the chain.
     */
    public Transformation(Transformer transformer, Transformation next)
    {
        this.transformer = transformer;
        this.next = next;
    }

    /**
     * Run this transformation on the passed data.
     * 
     * @param content The content to transform.
     * @param params The params that were passed into the original transform() call.
     * @return The transformed content.
     * @throws TransformException If there is a problem with the transformation.
     */
    public Content transform(Content content, Map params) throws TransformException
    {
        // The last link applies its transformer and returns that result directly.
        if (next == null)
        {
            return transformer.transform(content, params);
        }
        else
        {
            // This transformer's output is the next link's input, and every stage receives the
            // same params map. With A then B, the result is B(A(content)).
            return next.transform(transformer.transform(content, params), params);
        }
    }
}
