package com.ixtero.forms.api;

import java.io.IOException;
import java.io.OutputStream;

import org.w3c.dom.Document;

/**
 *
 * Specifies the interface for XMLContent implementations.
 * Extends the ParsedContent interface providing extra methods
 * specific to manipulation of an XML DOM document.
 *
 */
public interface XMLContent extends ParsedContent
{
    /**
     * Persist the contents of the XML document into the given output stream.
     */
    public void writeToStream( OutputStream ostream ) throws IOException;


    /**
     * Returns the DOM document, or a proxy of the document if the document is
     * not held in memory.
     *
     * @return Either a proxy or a DOM document implementation.
     */
    public Document getDocument() throws FormsException;


    /**
     * Retrieve the XMLNode using an XPath expression. Note that this is likely to be a single
     * node, although it could be an nodeset. In the case of a nodeset, it is
     * unpredictable which node will be retrieved.
     *
     * @param expression The XPath expression to use to retrieve the node in question.
     */
    public XMLNode getNode( String expression ) throws FormsException;
}
