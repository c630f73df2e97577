/*
 * Compiles the stylesheet named by the 'stylesheet' parameter once, at construction, and keeps it
 * as Templates. Each transform call makes a fresh Transformer from those Templates, sets the
 * String parameters on it, and writes the result into a new DOM document. XML content is read from
 * its DOM, and other content is read from its stream, which is always closed afterwards. Compile
 * problems are reported as ConfigurationException, and read or run problems as TransformException.
 */
package com.ixtero.forms.engine.transformer.transformers;

import com.ixtero.forms.api.Content;
import com.ixtero.forms.api.FormsException;
import com.ixtero.forms.api.XMLContent;
import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.api.configuration.RequiredParameter;
import com.ixtero.forms.api.transformer.TransformException;
import com.ixtero.forms.api.transformer.Transformer;
import com.ixtero.forms.engine.configuration.XMLFileLoader;
import com.ixtero.forms.engine.content.DefaultXMLContent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.apache.xalan.processor.TransformerFactoryImpl;
import org.apache.xml.utils.DefaultErrorHandler;
import org.w3c.dom.Document;

/**
 * Runs an XSLT stylesheet with Xalan, so stylesheets can call Java extension functions through
 * <code>xalan://</code> namespaces. The stylesheet file is named by the 'stylesheet' parameter and
 * compiled once. The String values of the transform parameters become stylesheet parameters.
 */
public class XSLTTransformer implements Transformer
{
    /** The transformer type name. */
    public static final String TYPE = "xslt";

    /** The stylesheet file. */
    public static final RequiredParameter STYLESHEET = new RequiredParameter("stylesheet");

    /**
     * JAXP Templates can be shared across threads, so one compiled stylesheet serves every call.
     */
    private final Templates templates;

    public XSLTTransformer(ParameterSet parameters) throws ConfigurationException
    {
        String stylesheet = parameters.getProperty(STYLESHEET);
        File file;
        try
        {
            // XMLFileLoader decides how the name is resolved to a file; a missing file is reported
            // with the name as configured.
            file = XMLFileLoader.getFile(stylesheet);
        }
        catch (FileNotFoundException e)
        {
            throw new ConfigurationException("The stylesheet '" + stylesheet + "' could not be found.", e);
        }
        try
        {
            templates = new TransformerFactoryImpl().newTemplates(new StreamSource(file));
            // Xalan reports a stylesheet it cannot read to its listener and returns null.
            if (templates == null)
            {
                throw new TransformerConfigurationException("No templates were built.");
            }
        }
        catch (TransformerConfigurationException e)
        {
            // The file is passed along with the error so it can say which stylesheet failed.
            throw new ConfigurationException("The stylesheet '" + stylesheet + "' could not be compiled.", e, file);
        }
    }

    /**
     * @return XML content holding the result document.
     */
    @Override
    public Content transform(Content content, Map parameters) throws TransformException
    {
        // This stays null when the content is XML, so the finally block closes only a stream this
        // method opened.
        InputStream stream = null;
        try
        {
            // A new Transformer is made for each call because a Transformer is not thread-safe and
            // keeps the parameters set on it.
            javax.xml.transform.Transformer transformer = templates.newTransformer();
            // Xalan's default listener only prints errors raised while the stylesheet runs: rethrow them.
            transformer.setErrorListener(new DefaultErrorHandler(true));
            if (parameters != null)
            {
                for (Iterator i = parameters.entrySet().iterator(); i.hasNext();)
                {
                    Map.Entry entry = (Map.Entry) i.next();
                    // Only String values are passed, so other values in the context map never
                    // reach the stylesheet.
                    if (entry.getValue() instanceof String)
                    {
                        transformer.setParameter((String) entry.getKey(), entry.getValue());
                    }
                }
            }
            Source source;
            if (content instanceof XMLContent)
            {
                // XML content is passed as its DOM, so it is not written out and parsed again.
                source = new DOMSource(((XMLContent) content).getDocument());
            }
            else
            {
                stream = content.getStream();
                source = new StreamSource(stream);
            }
            // A DOMResult with no node gets a new Document from the transform, which is why the
            // cast below holds.
            DOMResult result = new DOMResult();
            transformer.transform(source, result);
            return new DefaultXMLContent((Document) result.getNode());
        }
        catch (TransformerException e)
        {
            throw new TransformException("The XSLT transformation failed.", e);
        }
        catch (FormsException e)
        {
            // FormsException comes from reading the content, so it gets the same message as an
            // IOException.
            throw new TransformException("The content to transform could not be read.", e);
        }
        catch (IOException e)
        {
            throw new TransformException("The content to transform could not be read.", e);
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException e)
                {
                    // the result is already made; a failed close changes nothing
                }
            }
        }
    }
}
