/*
 * Signals pageflow failures and can append the current pageflow context map as a note. The
 * context-taking constructors also link the shared static flag to
 * CombinedMessageException.counter: one increments the counter when the flag was set on entry, and
 * the other toggles the flag.
 */
package com.ixtero.forms.api.pageflow;

import com.ixtero.forms.api.CombinedMessageException;
import com.ixtero.forms.api.FormsException;

import java.util.Map;

public class PageFlowException extends FormsException {
	public static boolean flag;
	
    public PageFlowException(String message, Throwable cause, Map context) {
        super(message, cause);
        boolean tempFlag = flag;
        addPageFlowContext(context);
        if (tempFlag) {
        			CombinedMessageException.counter++;
        			}

    }

    public PageFlowException(String message) {
        super(message);
    }

    public PageFlowException(String message, Map context) {
        super(message);
        boolean tempFlag = flag;
        addPageFlowContext(context);
       	// The flag is read before the note is added and is flipped only while
       	// CombinedMessageException.counter is non-zero.
       	if (CombinedMessageException.counter != 0) {
        	flag = !tempFlag;
       	}
    }

    public PageFlowException(String message, Throwable cause) {
        super(message, cause);
    }


    private void addPageFlowContext(Map context) {
        // Concatenation uses the map's toString, so a null context becomes the text null instead
        // of failing.
        addNote("The current pageflow context contains " + context + ".");
    }
}
