package com.ixtero.forms.api.pageflow;

import java.io.Serializable;

/**
 * Marker for the page a page flow goes to next.
 */
public interface NextPage extends Serializable {
}
