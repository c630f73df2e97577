/*
 * Stand-in for the DOM helper of an outside XML library that no registry serves (see README.md).
 * Only the members this project calls, written from its callers: plain DOM work.
 */
package org.chiba.xml.util;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * DOM navigation and copying helpers.
 */
public class DOMUtil
{
    /**
     * The first child element of the node with the given tag name, or null.
     */
    public static Node getFirstChildByTagName( Node node, String tagName )
    {
        for( Node child = node.getFirstChild(); child != null; child = child.getNextSibling() )
        {
            if( child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals( tagName ) )
            {
                return child;
            }
        }
        return null;
    }

    /**
     * The next sibling of the node that is an element, or null.
     */
    public static Node getNextSiblingElement( Node node )
    {
        Node next = node.getNextSibling();
        while( next != null && next.getNodeType() != Node.ELEMENT_NODE )
        {
            next = next.getNextSibling();
        }
        return next;
    }

    /**
     * The first text or CDATA child of the node, or null.
     */
    public static Node getTextNode( Node node )
    {
        for( Node child = node.getFirstChild(); child != null; child = child.getNextSibling() )
        {
            if( child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE )
            {
                return child;
            }
        }
        return null;
    }

    /**
     * Removes every child of the node.
     */
    public static void removeAllChildren( Node node )
    {
        while( node.hasChildNodes() )
        {
            node.removeChild( node.getFirstChild() );
        }
    }

    /**
     * Copies the attributes of src onto dest; a null filter takes them all, otherwise only those
     * the filter accepts.
     */
    public static void copyAttributes( Element dest, Element src, NodeFilter filter )
    {
        NamedNodeMap attributes = src.getAttributes();
        for( int i = 0; i < attributes.getLength(); i++ )
        {
            Node attribute = attributes.item( i );
            if( filter == null || filter.acceptNode( attribute ) == NodeFilter.FILTER_ACCEPT )
            {
                dest.setAttributeNodeNS( (org.w3c.dom.Attr) dest.getOwnerDocument().importNode( attribute, true ) );
            }
        }
    }
}
