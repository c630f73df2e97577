/*
 * Pairs a Content with the content type it is sent with, as a page-flow result.
 */
package com.ixtero.forms.engine.pageflow.nextpage;

import com.ixtero.forms.api.Content;
import com.ixtero.forms.api.pageflow.NextPage;

/**
 * A page-flow result that is a content object to deliver as it is, with its content type. The
 * content type may be null when none is configured.
 */
public class RawContent implements NextPage {

    private final Content content;
    private final String contentType;

    public RawContent(Content content, String contentType) {
        this.content = content;
        this.contentType = contentType;
    }

    public Content getContent() {
        return content;
    }

    public String getContentType() {
        return contentType;
    }

    @Override
    public String toString() {
        // Only the type is shown, for example 'raw content : text/xml'; the content itself is
        // never read here.
        return "raw content : " + contentType;
    }
}
