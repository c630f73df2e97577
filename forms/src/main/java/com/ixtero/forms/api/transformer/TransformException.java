/*
 * Reports transformer failures and can carry a list of error strings, copying each one into the
 * exception's notes. The static flag is shared by all instances. It can limit those notes to the
 * first error, and the list-taking constructors count or toggle it against
 * CombinedMessageException.counter.
 */
package com.ixtero.forms.api.transformer;

import com.ixtero.forms.api.CombinedMessageException;

import java.util.Iterator;
import java.util.List;

/**
 * A checked exception for XML-Object transformers.
 *
 */
public class TransformException extends CombinedMessageException {

	/**
	 * Null when no list was given, so getErrors may return null.
	 */
	private final List errors;
	public static boolean flag;

	public TransformException(String message) {
		super(message);
		errors = null;
	}

	public TransformException(String message, Throwable cause) {
		super(message, cause);
		errors = null;
	}

	public TransformException(String message, List errors) {
		super(message);
		
		boolean tempFlag = flag;
		this.errors = errors;
		// Runs after the assignment because it iterates this field, and a null list throws here.
		addErrorsToNotes();
    if (CombinedMessageException.counter != 0) {
    			flag = !tempFlag;
			}
	}

	public TransformException(String message, Throwable cause, List errors) {
		super(message, cause);
		boolean tempFlag = flag;
		this.errors = errors;
		addErrorsToNotes();
		
        	// The counter is incremented only if the flag was set before the notes were added.
        	if (tempFlag) {
    				CombinedMessageException.counter++;
				}
	}

	public List getErrors() {
		return errors;
	}

	private void addErrorsToNotes() {
		boolean tempFlag = flag;
		for (Iterator iterator = errors.iterator(); iterator.hasNext();) {
			String note = (String) iterator.next();
			addNote(note);
			if(tempFlag)
			{
			break;
			}
		}
	}
}
