/*
 * Wraps a DOM document, answers XPath queries on it through Xalan's XPathAPI with prefixes
 * resolved at the root element, and serialises it with an identity transform for streaming and
 * toString. getNode hands back a DefaultXMLNode over the live node, so changes made through it
 * alter the held document.
 */
package com.ixtero.forms.engine.content;

import com.ixtero.forms.api.XMLContent;
import com.ixtero.forms.api.XMLNode;
import com.ixtero.forms.engine.xml.DomException;
import com.ixtero.forms.engine.xml.DomUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML content held as a DOM document. XPath expressions are applied to the document, with the
 * prefixes declared on its root element.
 */
public class DefaultXMLContent implements XMLContent, Serializable {

    private final Document document;

    public DefaultXMLContent(Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }

    /**
     * The first node the expression selects.
     */
    public XMLNode getNode(String expression) throws DomException {
        Node node;
        try {
            // Prefixes resolve only from namespace declarations in scope on the root element; a
            // prefix declared only further down is unknown here.
            node = XPathAPI.selectSingleNode(document, expression, getNamespaceNode());
        } catch (TransformerException e) {
            throw new DomException("Error selecting node with xPath '" + expression + "'.", e);
        }
        // No match is an error here, unlike getFieldValue, which returns null.
        if (node == null) {
            throw new DomException("No node found with xPath '" + expression + "'.");
        }
        return new DefaultXMLNode(node);
    }

    /**
     * The string value of the expression; null when it selects no node.
     */
    public String getFieldValue(String fieldname) throws DomException {
        XObject result = eval(fieldname);
        try {
            // Only an empty node-set gives null; other result types always give a string, so
            // count(//x) with no x gives "0", not null.
            if (result.getType() == XObject.CLASS_NODESET && result.nodelist().getLength() == 0) {
                return null;
            }
        } catch (TransformerException e) {
            throw new DomException("Error evaluating xPath '" + fieldname + "'.", e);
        }
        // For a node-set this is the string value of its first node in document order.
        return result.str();
    }

    /**
     * The string values of all the nodes the expression selects, in document order.
     */
    public List getFieldValues(String fieldname) throws DomException {
        NodeList nodes = DomUtil.selectNodes(document, fieldname, getNamespaceNode());
        List values = new ArrayList();
        for (int i = 0; i < nodes.getLength(); i++) {
            values.add(DomUtil.getStringValue(nodes.item(i)));
        }
        return values;
    }

    /**
     * The expression's value as a boolean, by the XPath boolean() rules.
     */
    public boolean evaluate(String expression) throws DomException {
        try {
            // By the XPath rules a node-set is true when it is non-empty and any non-empty string
            // is true, so the expression 'false' evaluates to true.
            return eval(expression).bool();
        } catch (TransformerException e) {
            throw new DomException("Error evaluating xPath '" + expression + "'.", e);
        }
    }

    public void writeToStream(OutputStream ostream) throws IOException {
        try {
            // The identity transform uses the xml output method, whose default encoding is UTF-8,
            // which is what toString decodes with.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document),
                    new StreamResult(ostream));
        } catch (TransformerException e) {
            throw new IOException("The XML content could not be written.", e);
        }
    }

    public InputStream getStream() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole document is serialised into memory on each call.
        writeToStream(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    /**
     * The document as XML text.
     */
    public String toString() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writeToStream(out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            // On failure this falls back to Object's class-and-hash string instead of throwing.
            return super.toString();
        }
    }

    private XObject eval(String expression) throws DomException {
        try {
            return XPathAPI.eval(document, expression, getNamespaceNode());
        } catch (TransformerException e) {
            throw new DomException("Error evaluating xPath '" + expression + "'.", e);
        }
    }

    private Node getNamespaceNode() {
        // A document with no root element uses the document node, so expressions still run but no
        // prefix can be resolved.
        return document.getDocumentElement() == null ? document : document.getDocumentElement();
    }
}
