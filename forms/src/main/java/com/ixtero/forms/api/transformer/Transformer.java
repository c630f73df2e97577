/*
 * Maps content to new content, steered by a map of parameters; failures surface as
 * TransformException.
 */
package com.ixtero.forms.api.transformer;

import com.ixtero.forms.api.Content;

import java.util.Map;

/**
 * Transforms content, with parameters.
 */
public interface Transformer {

	public Content transform(Content content, Map parameters) throws TransformException;
}
