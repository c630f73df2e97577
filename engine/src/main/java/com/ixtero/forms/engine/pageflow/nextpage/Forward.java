/*
 * Holds the URL that a page flow forwards to.
 */
package com.ixtero.forms.engine.pageflow.nextpage;

import com.ixtero.forms.api.pageflow.NextPage;

/**
 * A page-flow result that forwards the request to a URL, rather than redirecting the client. The
 * URL is kept as given, including null.
 */
public class Forward implements NextPage {

    private final String url;

    public Forward(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    @Override
    public String toString() {
        // Gives, for example, 'forward : /form.jsp', or 'forward : null' for a null URL.
        return "forward : " + url;
    }
}
