package com.ixtero.forms.engine.retrieval.repository;

import com.ixtero.forms.api.FormsException;
import com.ixtero.forms.api.retrieval.Form;

/**
 * A store of forms by id.
 */
public interface IFormsRepository {

	/**
	 * Returns the form with the given id.
	 */
	public Form getForm(String id) throws FormsException;
}
