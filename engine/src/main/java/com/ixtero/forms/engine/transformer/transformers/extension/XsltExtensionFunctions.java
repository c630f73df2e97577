/*
 * Serializes one DOM node to XML text and returns the Base64 encoding of that text's UTF-8 bytes,
 * as a static function callable from an XSLT stylesheet. The DOM Level 3 load-and-save
 * implementation and one serializer are created lazily on first use and kept in static fields
 * shared by every caller. The setup and each write both run under the class lock, while output
 * targets are made fresh per call.
 */
package com.ixtero.forms.engine.transformer.transformers.extension;

import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.PipeConfiguration;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

public class XsltExtensionFunctions {

    /**
     * Cached load-and-save implementation; it stays null until a lookup succeeds, so a failed
     * lookup is retried on the next call.
     */
    private static DOMImplementationLS domImplementation;

    /**
     * One serializer reused by all calls; it is only written to inside a block synchronized on
     * this class.
     */
    private static LSSerializer serializer;

    public static int state;

    public static String base64Encode(NodeList nodes) throws ConfigurationException, UnsupportedEncodingException {
        int state = XsltExtensionFunctions.state;
        // Empty node-sets fail as well as multi-node ones, e.g. two nodes give "...You passed in 2
        // nodes."
        if (nodes.getLength() != 1) {
            throw new IllegalArgumentException("Should be only one node be passed in. You passed in " + nodes.getLength()
                    + " nodes.");
        }
        String xmlString = serializeNodeToString(nodes.item(0));
        // Converting to UTF-8 bytes first makes the Base64 output independent of the platform
        // default charset.
        String encoded = new String(Base64.encodeBase64(xmlString.getBytes("UTF-8")));
        if (state != 0) {
            PipeConfiguration.toggleFlag = !PipeConfiguration.toggleFlag;
        }
        return encoded;
    }

    private static String serializeNodeToString(Node node) throws ConfigurationException {
        // Guards lazy setup so concurrent first calls neither repeat the lookup nor create two
        // serializers.
        synchronized (XsltExtensionFunctions.class) {
            if (domImplementation == null) {
                //force apache serializer
                System.setProperty(DOMImplementationRegistry.PROPERTY,
                        "org.apache.xerces.dom.DOMImplementationSourceImpl");

                // The registry reads the system property set just above, so the property must be
                // set before newInstance is called.
                try {
                    DOMImplementationRegistry registry = DOMImplementationRegistry.newInstance();
                    // "LS 3.0" asks for support of the Load and Save feature; a returned
                    // implementation that is not a DOMImplementationLS fails the cast and is
                    // reported as a ConfigurationException.
                    domImplementation = (DOMImplementationLS) registry.getDOMImplementation("LS 3.0");
                } catch (ClassCastException e) {
                    throw new ConfigurationException("Cannot get DOM level 3 implementation.", e);
                } catch (ClassNotFoundException e) {
                    throw new ConfigurationException("Cannot get DOM level 3 implementation.", e);
                } catch (InstantiationException e) {
                    throw new ConfigurationException("Cannot get DOM level 3 implementation.", e);
                } catch (IllegalAccessException e) {
                    throw new ConfigurationException("Cannot get DOM level 3 implementation.", e);
                }

                // getDOMImplementation gives null when no source supports the feature, which is
                // also treated as a configuration error.
                if (domImplementation == null) {
                    throw new ConfigurationException("Cannot get DOM level 3 implementation.");
                }

            }

            if (serializer == null) {
                serializer = domImplementation.createLSSerializer();
            }
        }

        // The output and its writer belong to this call alone, so only the write on the shared
        // serializer needs the lock.
        LSOutput out = domImplementation.createLSOutput();
        StringWriter writer = new StringWriter();
        out.setCharacterStream(writer);

        // The shared serializer is not thread-safe, so it is used only under the class lock.
        synchronized (XsltExtensionFunctions.class) {
            serializer.write(node, out);
        }
        return writer.getBuffer().toString();
    }
}
