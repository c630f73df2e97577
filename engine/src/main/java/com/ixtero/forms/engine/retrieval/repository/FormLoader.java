/*
 * Builds Form objects from XML streams and runs each one through the "standardFormTransform"
 * transformation of the shared TransformationEngine. Parsing and transforming are kept apart:
 * createFormFromStream only parses against the configured schema, transformForm applies the
 * standard transform, and createForm(InputStream, String) chains the two. cloneForm gives callers
 * an independent copy. For XML content it deep-copies the DOM; otherwise it re-reads and
 * re-transforms the content stream.
 */
package com.ixtero.forms.engine.retrieval.repository;

import com.ixtero.forms.api.Content;
import com.ixtero.forms.api.FormsException;
import com.ixtero.forms.api.XMLContent;
import com.ixtero.forms.api.XMLContentFactory;
import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.retrieval.Form;
import com.ixtero.forms.api.transformer.TransformException;
import com.ixtero.forms.engine.configuration.XMLFileLoader;
import com.ixtero.forms.engine.content.DefaultXMLContentFactory;
import com.ixtero.forms.engine.retrieval.form.DefaultForm;
import com.ixtero.forms.engine.retrieval.form.FormFactory;
import com.ixtero.forms.engine.transformer.TransformationEngine;
import com.ixtero.forms.engine.xml.DomUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.transform.TransformerException;

public class FormLoader implements FormFactory {

	/**
	 * Name under which the engine looks up the transformation applied to every freshly parsed
	 * form.
	 */
	private static final String STANDARD_FORM_TRANSFORM_NAME = "standardFormTransform";

	private final TransformationEngine transformationEngine;
	private final XMLContentFactory contentFactory;

	public FormLoader(TransformationEngine engine, String namespace, String schemaFileName) throws ConfigurationException {
		transformationEngine = engine;

		try {
			// The schema file is resolved through XMLFileLoader and passed to the content factory
			// as a URI string. A missing file surfaces as ConfigurationException, so a bad schema
			// setting fails at construction rather than at first load.
			contentFactory = new DefaultXMLContentFactory(namespace, XMLFileLoader.getFile(schemaFileName).toURI().toString());
		} catch (FileNotFoundException e) {
			throw new ConfigurationException("The form schema could not be located.", e);
		}
	}

	/**
	 * This should be used when loading forms from the file system.
	 * @param inputStream The stream to load the form content from.
	 * @param id An identifier for this form to be used in various places.
	 * @return A form
	 * @throws IOException
	 * @throws FormsException
	 */
	@Override
	public Form createForm(InputStream inputStream, String id) throws IOException, FormsException {
		return transformForm(createFormFromStream(inputStream, id));
	}

	// Creates the form without applying the standard transformation.
	Form createFormFromStream(InputStream inputStream, String id) throws IOException, FormsException {
		// Reads the stream but does not close it, so the caller owns it;
		// QFileFormRepository.loadRawForm closes it in its finally block.
		return new DefaultForm(contentFactory.createXMLContent(inputStream), id);
	}

	// takes an untransformed form and transforms it
	Form transformForm(Form form) throws FormsException {
		try {
			// The transform gets an empty parameter map. Its output is wrapped in a new form that
			// carries the original id, and the input form is left unchanged.
			return createForm(transformationEngine.transform(STANDARD_FORM_TRANSFORM_NAME, form.getContent(), new HashMap()), form.getId());
		} catch (TransformException e) {
			throw new FormsException("There was an error transforming the form '" + form.getId() + "'", e);
		}
	}


	@Override
	public Form createForm(Content content, String id) {
		return new DefaultForm(content, id);
	}


	@Override
	public Form cloneForm(Form form) throws FormsException {
		try {
			if(form.getContent() instanceof XMLContent) {
				// XML content is copied by cloning its DOM document, with no second
				// transformation, so the copy holds the same document as the source form.
				return new DefaultForm(contentFactory.createXMLContent(DomUtil.cloneDocument(((XMLContent)form.getContent()).getDocument())), form.getId());
			} else {
				// Any other content is re-parsed from its stream, and the standard transform runs
				// on it again.
				return transformForm(createFormFromStream(form.getContent().getStream(), form.getId()));
			}
		} catch (IOException e) {
			throw new FormsException("There was an error creating the form definition.", e);
		} catch (TransformerException e) {
			throw new FormsException("There was an error creating the form definition.", e);
		}
	}
}
