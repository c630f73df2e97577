/*
 * Adapts one DOM node to the XMLNode interface, wrapping each node it returns in a new
 * DefaultXMLNode and turning DOMExceptions into FormsExceptions.
 */
package com.ixtero.forms.engine.content;

import com.ixtero.forms.api.FormsException;
import com.ixtero.forms.api.XMLNode;
import com.ixtero.forms.engine.xml.DomUtil;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * An {@link XMLNode} over a DOM node.
 */
public class DefaultXMLNode implements XMLNode {

    private final Node node;

    public DefaultXMLNode(Node node) {
        this.node = node;
    }

    /**
     * Sets the node's text (an element's text child, or the value of any other node). The type is
     * not used.
     */
    public void setValue(String type, Object value) throws FormsException {
        try {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                DomUtil.setNodeText(node, value == null ? null : value.toString());
            } else {
                // By the DOM rules, setting the value of a document node has no effect, so no
                // error is raised for it.
                node.setNodeValue(value == null ? null : value.toString());
            }
        } catch (DOMException e) {
            throw new FormsException("The value of node '" + node.getNodeName() + "' could not be set.", e);
        }
    }

    public XMLNode detachChild(XMLNode child) throws FormsException {
        try {
            // DOM throws when the child is not a child of this node, and that failure becomes a
            // FormsException.
            return new DefaultXMLNode(node.removeChild(child.getW3CNode()));
        } catch (DOMException e) {
            throw new FormsException("Node '" + child.getW3CNode().getNodeName()
                    + "' could not be detached from node '" + node.getNodeName() + "'.", e);
        }
    }

    /**
     * A node of another document is copied into this node's document first.
     */
    public XMLNode appendChild(XMLNode child) {
        // A document node has no owner document, so it counts as its own owner.
        Document owner = node.getNodeType() == Node.DOCUMENT_NODE ? (Document) node : node.getOwnerDocument();
        Node newChild = child.getW3CNode();
        if (newChild.getOwnerDocument() != owner) {
            // A deep copy is imported and appended; the given node stays in its own document, and
            // the returned wrapper points at the copy.
            newChild = owner.importNode(newChild, true);
        }
        // A node of the same document is moved from its current parent, not copied.
        return new DefaultXMLNode(node.appendChild(newChild));
    }

    public Node getW3CNode() {
        return node;
    }

    /**
     * Null for a node without a parent.
     */
    public XMLNode getParent() {
        return node.getParentNode() == null ? null : new DefaultXMLNode(node.getParentNode());
    }

    /**
     * A deep copy, not attached to any parent.
     */
    public XMLNode cloneNode() {
        return new DefaultXMLNode(node.cloneNode(true));
    }
}
