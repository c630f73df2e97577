/*
 * Describes a next page given as a plain URL, which is stored, returned and printed exactly as
 * passed in, null included.
 */
package com.ixtero.forms.engine.pageflow.nextpage;

import com.ixtero.forms.api.pageflow.NextPage;

public class Redirection implements NextPage {

    private final String url;
    public static int counter;

    public Redirection(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    @Override
    public String toString() {
        return "redirection : " + url;
    }   
}
