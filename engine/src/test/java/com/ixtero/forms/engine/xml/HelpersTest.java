/*
 * Covers the request and submission factories and the DomUtil helpers. The factory test checks how
 * context values are turned into strings and that requests keep their own copy of the context. The
 * DOM test parses a small document and walks it through selection, text extraction, cloning,
 * removal, text replacement and import between documents.
 */
package com.ixtero.forms.engine.xml;

import static org.junit.Assert.*;

import com.ixtero.forms.Provider;
import com.ixtero.forms.api.XMLContent;
import com.ixtero.forms.api.retrieval.FormRequest;
import com.ixtero.forms.api.retrieval.FormRequestFactory;
import com.ixtero.forms.api.submission.FormSubmission;
import com.ixtero.forms.engine.PreLoadedConfigurations;
import com.ixtero.forms.engine.QFormsProvider;
import com.ixtero.forms.engine.QFormsProviderConfiguration;
import com.ixtero.forms.engine.cache.ConfigCacheManager;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class HelpersTest {

    private static Document parse(String xml) throws Exception {
        // Bytes use the platform default charset, which is enough for the ASCII documents used
        // here.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes()));
    }

    @Test
    public void requestAndSubmissionFactories() throws Exception {
        Provider p = Provider.getProvider(new QFormsProvider(new QFormsProviderConfiguration(),
                new ConfigCacheManager(false), new PreLoadedConfigurations()));
        FormRequestFactory f = p.getFormRequestFactory();
        XMLContent data = p.getXMLDocumentFactory().createXMLContent("<d/>");
        Map context = new HashMap();
        // An array context value yields its first element and an empty array yields null. Other
        // values are turned into strings, so Integer 7 becomes "7".
        context.put("ward", new String[] { "w3", "w4" });
        context.put("none", new String[0]);
        context.put("n", Integer.valueOf(7));
        Map dataMap = new HashMap();
        dataMap.put("k", data);
        FormRequest r = f.createFormRequest("u", null, "s", "form", "wf", "ret", context, dataMap);
        // Clearing the caller's map after creation does not affect the request, so the factory
        // holds its own copy.
        context.clear();
        assertEquals("form", r.getFormId());
        assertEquals("ret", r.getRetrievalId());
        assertEquals("w3", r.getContextProperty("ward"));
        assertNull(r.getContextProperty("none"));
        assertEquals("7", r.getContextProperty("n"));
        assertSame(data, r.getRequestData("k"));
        // The overload that takes a single data item stores it under the null key, and a null
        // context gives an empty key set.
        r = f.createFormRequest("u", null, "s", "form", "wf", null, null, data);
        assertTrue(r.getContextPropertyKeys().isEmpty());
        assertSame(data, r.getRequestData(null));
        // Without any data argument, the request has no data keys.
        assertTrue(f.createFormRequest("u", null, "form", "wf", "ret", null).getRequestDataKeys().isEmpty());

        FormSubmission s = p.getFormSubmissionFactory().createFormSubmission("st", data, null);
        assertEquals("st", s.getStackId());
        assertSame(data, s.getContent());
        // A null context becomes an empty map rather than null.
        assertTrue(s.getContext().isEmpty());
    }

    @Test
    public void domUtilHelpers() throws Exception {
        Document doc = parse("<r><a>1</a><b/><a>2</a><c>t<i>u</i></c></r>");
        assertEquals(2, DomUtil.selectNodes(doc, "//a").getLength());
        // getStringValue concatenates all descendant text, so <c>t<i>u</i></c> gives "tu" and the
        // whole document gives "12tu".
        assertEquals("tu", DomUtil.getStringValue(DomUtil.selectUniqueNode(doc, "//c")));
        assertEquals("12tu", DomUtil.getStringValue(doc));
        try {
            // selectUniqueNode fails when there are two matches, and the expression appears in the
            // message.
            DomUtil.selectUniqueNode(doc, "//a");
            fail();
        } catch (DomException e) {
            assertTrue(e.getMessage().contains("//a"));
        }
        try {
            // A malformed XPath also surfaces as a DomException.
            DomUtil.selectNodes(doc, "//[");
            fail();
        } catch (DomException e) {
        }
        // The clone is independent: removing the a elements from doc leaves both of them in copy.
        Document copy = DomUtil.cloneDocument(doc);
        DomUtil.removeChildElements(doc.getDocumentElement(), "a");
        assertEquals(0, DomUtil.selectNodes(doc, "//a").getLength());
        assertEquals(2, DomUtil.selectNodes(copy, "//a").getLength());
        // Only b and c remain under r.
        assertEquals(2, doc.getDocumentElement().getChildNodes().getLength());

        Node b = DomUtil.selectUniqueNode(doc, "//b");
        DomUtil.setNodeText(b, "x");
        DomUtil.setNodeText(b, "y");
        // setNodeText replaces any existing text, leaving a single child, and null removes the
        // text entirely.
        assertEquals("y", DomUtil.getChildText(b));
        assertEquals(1, b.getChildNodes().getLength());
        DomUtil.setNodeText(b, null);
        assertFalse(b.hasChildNodes());
        DomUtil.importChildren(b, parse("<o><p/><q/></o>").getDocumentElement());
        assertEquals(2, b.getChildNodes().getLength());
        // importChildren copies the nodes into b's own document rather than moving foreign nodes
        // in.
        assertSame(doc, b.getFirstChild().getOwnerDocument());
        // With false, only the element itself is imported, without its children.
        Node o = DomUtil.importChild(b, copy.getDocumentElement(), false);
        assertFalse(o.hasChildNodes());
        assertEquals("Element", DomUtil.getNodeTypeName(o));
        assertEquals("Text", DomUtil.getNodeTypeName(Node.TEXT_NODE));
        // getNodeTypeName accepts either a node or a type code, and returns "Unknown" for codes it
        // does not know.
        assertEquals("Unknown", DomUtil.getNodeTypeName(99));
    }
}
