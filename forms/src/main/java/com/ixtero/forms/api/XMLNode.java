package com.ixtero.forms.api;

import org.w3c.dom.Node;

/**
 *
 * Specifies the interface for XML nodes within an XML Content object.
 */
public interface XMLNode
{

    /**
     * Sets the value of the node.
     *
     * @param type The type of node that this is.
     * @param value The value to set to this node.
     */
    public void setValue( String type, Object value ) throws FormsException;


    /**
     * Detaches the given child node from this XMLNode.
     *
     * @param node The child node to detach.
     * @return The child node which was detached.
     */
    public XMLNode detachChild( XMLNode node ) throws FormsException;


    /**
     * Appends a child to this node.
     *
     * @param node The child to append.
     * @return The child node appended onto this node.
     */
    public XMLNode appendChild( XMLNode node );


    /**
     * Returns the native representation of this node.
     *
     * @return The Native representation of this node.
     */
    public Node getW3CNode();


    /**
     * Get the parent element of this node.
     *
     * @return The parent node of this node.
     */
    public XMLNode getParent();


    /**
     * Returns a cloned version of this node.
     *
     * @return A clone of this node.
     */
    public XMLNode cloneNode();
}
