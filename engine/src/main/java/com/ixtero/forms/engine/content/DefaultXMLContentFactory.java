/*
 * Parses XML from a stream or a string into DefaultXMLContent with a namespace-aware DOM parser,
 * or wraps an existing or new empty document. With the two-argument constructor the schema is set
 * on the factory, so every builder it makes validates, and parse then refuses a root outside the
 * expected namespace; the no-argument constructor checks neither.
 */
package com.ixtero.forms.engine.content;

import com.ixtero.forms.api.FormsException;
import com.ixtero.forms.api.XMLContent;
import com.ixtero.forms.api.XMLContentFactory;
import com.ixtero.forms.api.configuration.ConfigurationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Creates {@link DefaultXMLContent}s. Made with a namespace and schema, the factory validates each
 * document it reads against the schema and refuses a document whose root is in another namespace.
 */
public class DefaultXMLContentFactory implements XMLContentFactory {

    /** Parse and validation errors stop the parse instead of being printed. */
    private static final ErrorHandler errorHandler = new ErrorHandler() {
        // Warnings are dropped and do not stop the parse.
        public void warning(SAXParseException e) {
        }

        // Rethrowing makes a validation error fail the parse with a SAXException, which parse
        // wraps in a FormsException.
        public void error(SAXParseException e) throws SAXException {
            throw e;
        }

        public void fatalError(SAXParseException e) throws SAXException {
            throw e;
        }
    };

    private final DocumentBuilderFactory builderFactory;

    /** Null when documents are not checked. */
    private final String namespace;

    public DefaultXMLContentFactory() {
        builderFactory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for getNamespaceURI to return the root's URI; without it
        // the namespace check in parse would see null and always refuse.
        builderFactory.setNamespaceAware(true);
        namespace = null;
    }

    public DefaultXMLContentFactory(String namespace, String schemaURI) throws ConfigurationException {
        builderFactory = DocumentBuilderFactory.newInstance();
        builderFactory.setNamespaceAware(true);
        this.namespace = namespace;
        try {
            // The schema URI must be an absolute URL such as a file: URL; a bare path like
            // schema/x.xsd has no protocol and ends as a ConfigurationException.
            builderFactory.setSchema(SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
                    .newSchema(new URL(schemaURI)));
        } catch (SAXException e) {
            throw new ConfigurationException("The schema '" + schemaURI + "' could not be loaded.", e);
        } catch (MalformedURLException e) {
            throw new ConfigurationException("The schema '" + schemaURI + "' could not be loaded.", e);
        }
    }

    public XMLContent createXMLContent(InputStream istream) throws IOException, FormsException {
        // An IOException from the stream reaches the caller unwrapped.
        return parse(new InputSource(istream));
    }

    public XMLContent createXMLContent(String xml) throws FormsException {
        try {
            // The parser can still report IOException for a string source, so it is wrapped to
            // keep it out of this method's signature.
            return parse(new InputSource(new StringReader(xml)));
        } catch (IOException e) {
            throw new FormsException("The XML content could not be read.", e);
        }
    }

    /**
     * The document is wrapped as it is; it is not validated.
     */
    public XMLContent createXMLContent(Document doc) {
        return new DefaultXMLContent(doc);
    }

    public XMLContent createXMLContent() throws FormsException {
        // The new document has no root element and is not validated.
        return new DefaultXMLContent(newDocumentBuilder().newDocument());
    }

    private XMLContent parse(InputSource source) throws IOException, FormsException {
        Document document;
        try {
            document = newDocumentBuilder().parse(source);
        } catch (SAXException e) {
            throw new FormsException("The XML content could not be read.", e);
        }
        // With a namespace set, any other root URI, or none, is refused, even though the schema
        // has already passed.
        if (namespace != null && !namespace.equals(document.getDocumentElement().getNamespaceURI())) {
            throw new FormsException("The root element of the XML content is not in the namespace '"
                    + namespace + "'.");
        }
        return new DefaultXMLContent(document);
    }

    private DocumentBuilder newDocumentBuilder() throws FormsException {
        try {
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            // The handler is set on each builder because it is a builder setting, not a factory
            // one.
            builder.setErrorHandler(errorHandler);
            return builder;
        } catch (ParserConfigurationException e) {
            throw new FormsException("No XML parser is available.", e);
        }
    }
}
