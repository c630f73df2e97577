/*
 * Tests the XML content factory of a provider built with default configuration. Content created
 * from a string, a stream, a DOM document or its own serialised text must all read the same by
 * XPath. XPath results are checked as strings, node sets, counts and booleans. Node edits such as
 * setting values, detaching, cloning and appending into another document must show up in later
 * queries. A second test binds a factory to a namespace and a classpath schema, and checks that it
 * rejects invalid documents and schema locations it cannot resolve.
 */
package com.ixtero.forms.engine.content;

import static org.junit.Assert.*;

import com.ixtero.forms.api.FormsException;
import com.ixtero.forms.api.XMLContent;
import com.ixtero.forms.api.XMLContentFactory;
import com.ixtero.forms.api.XMLNode;
import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.engine.PreLoadedConfigurations;
import com.ixtero.forms.engine.QFormsProvider;
import com.ixtero.forms.engine.QFormsProviderConfiguration;
import com.ixtero.forms.engine.cache.ConfigCacheManager;
import com.ixtero.forms.engine.xml.DomException;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;

public class ContentTest {

    @Test
    public void contentFromEachSourceReadByXPathAndEdited() throws Exception {
        XMLContentFactory f = new QFormsProvider(new QFormsProviderConfiguration(), new ConfigCacheManager(false),
                new PreLoadedConfigurations()).getXMLDocumentFactory();
        String xml = "<r><a>1</a><a>2</a><b x='y'>t<i>u</i></b></r>";
        XMLContent c = f.createXMLContent(xml);
        // Four contents from the same text. Round-tripping through the DOM and through toString
        // must keep the first a as 1.
        XMLContent[] all = { c, f.createXMLContent(new ByteArrayInputStream(xml.getBytes())),
                f.createXMLContent(c.getDocument()), f.createXMLContent(c.toString()) };
        for (int i = 0; i < all.length; i++) {
            assertEquals("1", all[i].getFieldValue("/r/a"));
        }
        assertEquals(Arrays.asList(new String[] { "1", "2" }), c.getFieldValues("/r/a"));
        // A union returns values in document order. The b element reads as its text plus its
        // child's text, "t" + "u" = "tu", and the attribute value y follows.
        assertEquals(Arrays.asList(new String[] { "tu", "y" }), c.getFieldValues("/r/b | /r/b/@x"));
        assertNull(c.getFieldValue("/r/none"));
        // A non-node result is returned as text: the count of two elements reads as "2".
        assertEquals("2", c.getFieldValue("count(/r/a)"));
        assertTrue(c.evaluate("/r/a = 2"));
        // A path that selects nothing evaluates to false.
        assertFalse(c.evaluate("/r/none"));
        try {
            // Unlike getFieldValue, getNode throws when nothing matches, and the message includes
            // the path.
            c.getNode("/r/none");
            fail();
        } catch (DomException e) {
            assertTrue(e.getMessage().contains("/r/none"));
        }
        try {
            f.createXMLContent("<r>");
            fail();
        } catch (FormsException e) {
        }

        XMLContent empty = f.createXMLContent();
        // Content created without arguments holds a document with no root element.
        assertNull(empty.getDocument().getDocumentElement());
        // After appending c's b into the empty document, both documents still have b reading "tu",
        // so the node is copied rather than moved.
        empty.getNode("/").appendChild(c.getNode("/r/b"));
        assertEquals("tu", empty.getFieldValue("/b"));
        assertEquals("tu", c.getFieldValue("/r/b"));

        XMLNode a = c.getNode("/r/a[2]");
        a.setValue(null, "5");
        c.getNode("/r/b/@x").setValue(null, "z");
        XMLNode r = a.getParent();
        // The clone is taken after the edits but before the detach. It has no parent and keeps all
        // three children: a, a and b.
        XMLNode copy = r.cloneNode();
        assertNull(copy.getParent());
        // Detaching the first a leaves only the edited second one, with value 5.
        r.detachChild(c.getNode("/r/a[1]"));
        assertEquals(Arrays.asList(new String[] { "5" }), c.getFieldValues("/r/a"));
        assertEquals("z", c.getFieldValue("/r/b/@x"));
        // Setting a null value empties the element, which then reads back as an empty string.
        c.getNode("/r/a").setValue(null, null);
        assertEquals("", c.getFieldValue("/r/a"));
        assertEquals(3, copy.getW3CNode().getChildNodes().getLength());
    }

    @Test
    public void schemaFactoryRefusesInvalidDocument() throws Exception {
        String ns = "http://vendor.example/soprano/forms/pageflow";
        String xsd = getClass().getClassLoader().getResource("schema/pageflow.xsd").toString();
        DefaultXMLContentFactory f = new DefaultXMLContentFactory(ns, xsd);
        assertNotNull(f.createXMLContent("<pageflow xmlns='" + ns + "' id='p'/>"));
        try {
            f.createXMLContent("<pageflow xmlns='" + ns + "'><bad/></pageflow>");
            fail();
        } catch (FormsException e) {
        }
        try {
            // A schema location with an unknown scheme fails at construction with a
            // ConfigurationException.
            new DefaultXMLContentFactory(ns, "no-such-scheme:schema.xsd");
            fail();
        } catch (ConfigurationException e) {
        }
    }
}
