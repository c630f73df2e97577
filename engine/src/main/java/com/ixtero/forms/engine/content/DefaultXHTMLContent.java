/*
 * Marks an XML content as XHTML; all its behaviour comes from DefaultXMLContent.
 */
package com.ixtero.forms.engine.content;

import com.ixtero.forms.api.XHTMLContent;

import org.w3c.dom.Document;

/**
 * XML content holding an XHTML document.
 */
public class DefaultXHTMLContent extends DefaultXMLContent implements XHTMLContent {

    public DefaultXHTMLContent(Document document) {
        super(document);
    }
}
