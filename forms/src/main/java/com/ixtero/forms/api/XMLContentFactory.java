package com.ixtero.forms.api;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;

/**
 *
 * Specifies the methods for creating XML Content.
 *
 */
public interface XMLContentFactory
{

    /**
     * Create the XML content using the given input stream.
     *
     * @param istream The input stream to read the document from.
     * @return An XMLContent instance containing the stream.
     */
    public XMLContent createXMLContent( InputStream istream ) throws IOException, FormsException;


    /**
     * Create the XML content using the given XML string as the document
     * contents
     *
     * @param xml The XML string to use as the document.
     * @return An XMLContent instance containing the stream.
     */
    public XMLContent createXMLContent( String xml ) throws FormsException;


    /**
     * Create the XML content using the given W3C Document implementation.
     *
     * @param doc The DOM document to wrap an XML content around.
     * @return An XML content instance containing the document.
     */
    public XMLContent createXMLContent( Document doc ) throws FormsException;


    /**
     * Creates an empty XML document with no root node.
     *
     * @return An empty XMLContent instance.
     */
    public XMLContent createXMLContent() throws FormsException;
}
